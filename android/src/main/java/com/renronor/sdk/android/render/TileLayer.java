/*
 * Drawable whose build wraps a BufferView sized by tileY in a TextureShader; build runs inside the
 * super constructor, while tileY is still 0.
 */
package com.renronor.sdk.android.render;

public final class TileLayer extends Drawable {
	public int visible = 0;

	public int tileX;

	public int tileY;

	public TileLayer(GlRenderer renderer, Owned owned, int sizeX, int sizeY) {
		super(renderer, owned, sizeX, sizeY);
	}

	@Override
	public final void build(RenderContext context, Owned owned) {
		this.buffer = new TextureShader(context, owned, new BufferView(owned, this.tileY));
	}
}
