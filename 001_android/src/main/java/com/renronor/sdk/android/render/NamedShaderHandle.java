package com.renronor.sdk.android.render;

public final class NamedShaderHandle extends ShaderProgram
{
	/**
	 * Starts at 0 until a caller sets it. The name goes to ShaderProgram.
	 */
	public int index;

	public NamedShaderHandle(String name)
	{
		super(name);
	}
}
