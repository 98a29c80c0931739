/*
 * The constructor picks the shader: a color array binds cColor on the color program, and a texture
 * binds cTexture on the billboard program.
 */
package com.renronor.sdk.android.render;

public class ShaderVariant extends ShaderBase
{
	public ShaderVariant(RenderContext c, Owned owner, float[] color)
	{
		super(c, owner, "shader_color.txt");
		binder.bind(new ShaderValue(color), "cColor");
	}

	public ShaderVariant(RenderContext c, Owned owner, Indexed t)
	{
		super(c, owner, "shader_billboard.txt");
		binder.bind(new ShaderValue(t), "cTexture");
	}
}
