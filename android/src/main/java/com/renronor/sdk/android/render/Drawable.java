/*
 * Base for render targets. The constructor stores the sizes and then calls the subclass's build
 * hook, which is expected to fill buffer. draw binds this target, sets its fill color and clears.
 * drawOutline binds it and sets the outline color but clears nothing.
 */
package com.renronor.sdk.android.render;

public abstract class Drawable extends Owned {
	private float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };

	private float[] outline = { 1.0f, 1.0f, 1.0f, 1.0f };

	public int sizeX;

	public int sizeY;

	protected TextureShader buffer;

	public final void setColor(float[] colors) {
		// Keeps the caller's array itself, so later writes to that array change the color used by
		// draw.
		this.color = colors;
	}

	// sets the color in a new array, so an array given to setColor(float[]) is left unchanged
	public final void setColor(float r, float g, float b, float a) {
		float[] colors = this.color = new float[4];
		colors[0] = r;
		colors[1] = g;
		colors[2] = b;
		colors[3] = a;
	}

	public Drawable(GlRenderer renderer, Owned owned, int sizeX, int sizeY) {
		super(owned);
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		// build runs before the subclass constructor body and its field initializers, so subclass
		// fields still hold their defaults inside build.
		build(renderer.getRenderContext(), this);
	}

	protected abstract void build(RenderContext context, Owned owned);

	public final TextureShader getBuffer() {
		return this.buffer;
	}

	public final void draw(GlRenderer renderer) {
		renderer.bindRenderTarget(this);
		renderer.setClearColor(this.color);
		renderer.clearBuffers();
	}

	public final void drawOutline(GlRenderer renderer) {
		renderer.bindRenderTarget(this);
		renderer.setClearColor(this.outline);
	}
}
