package com.renronor.sdk.android.render;

public final class ShaderValue
{
	/**
	 * Holds either floats or a texture, and the other field stays null.
	 */
	public float[] floats;
	public Indexed texture;

	public ShaderValue(Indexed t)
	{
		texture = t;
	}

	public ShaderValue(float[] f)
	{
		floats = f;
	}

	public ShaderValue(float v)
	{
		floats = new float[]
		{ v };
	}

	/**
	 * ONE and ZERO are shared instances with public, mutable arrays.
	 */
	public static final ShaderValue ONE = new ShaderValue(1);

	public static final ShaderValue ZERO = new ShaderValue(0);
}
