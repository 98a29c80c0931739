/*
 * Pairs a shader program, looked up by file name in the context, with a new binder of its own.
 */
package com.renronor.sdk.android.render;

public class ShaderBase extends  Owned
{
	public final ShaderBinder binder;
	public final ShaderProgram program;

	public ShaderBase(RenderContext c, Owned owner, String programFilename)
	{
		super(owner);
		binder = c.createShaderBinder();
		program = c.getPrograms().get(programFilename);
	}
}
