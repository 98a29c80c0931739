/*
 * Shader on the texture program, with its texture bound to cTexture.
 */
package com.renronor.sdk.android.render;

public final class TextureShader extends ShaderBase
{
	public TextureShader(RenderContext c, Owned owner, Indexed t)
	{
		super(c, owner, "shader_texture.txt");
		binder.bind(new ShaderValue(t), "cTexture");
	}
}
