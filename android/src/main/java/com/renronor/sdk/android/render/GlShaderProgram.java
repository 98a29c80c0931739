/*
 * Named shader program that also carries its GL program id.
 */
package com.renronor.sdk.android.render;

public final class GlShaderProgram extends ShaderProgram
{
	public int programId;

	public GlShaderProgram(String name)
	{
		super(name);
	}
}
