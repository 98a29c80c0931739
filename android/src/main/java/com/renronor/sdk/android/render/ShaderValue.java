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

	/**
	 * Alpha of what is drawn at full strength whatever the floor's dimming: the pick pass and the
	 * selected shop. SECONDARY_ALPHA is the fainter alpha of the walls of EMPTY areas.
	 */
	public static final ShaderValue PRIMARY_ALPHA = new ShaderValue(1.0f);

	public static final ShaderValue SECONDARY_ALPHA = new ShaderValue(0.5f);
}
