package com.renronor.sdk.android.render;

/**
 * build is called from the constructor, before subclass field initializers run.
 */
public abstract class Drawable extends Owned {
	private float[] color = { 1.0f, 1.0f, 1.0f, 1.0f };

	private float[] outline = { 1.0f, 1.0f, 1.0f, 1.0f };

	public int sizeX;

	public int sizeY;

	protected TextureShader buffer;

	/**
	 * The array is kept by reference, so later changes by the caller show up when drawing.
	 */
	public final void setColor(float[] colors) {
		this.color = colors;
	}

	// sets the color in a new array, so an array given to setColor(float[]) is left unchanged
	public final void setColor(float f, float f2, float f3, float f4) {
		float[] colors = this.color = new float[4];
		colors[0] = f;
		colors[1] = f2;
		colors[2] = f3;
		colors[3] = f4;
	}

	public Drawable(GlRenderer renderer, Owned owned, int sizeX, int sizeY) {
		super(owned);
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		// Subclass fields are not yet initialized here.
		build(renderer.getRenderContext(), this);
	}

	protected abstract void build(RenderContext context, Owned owned);

	public final TextureShader getBuffer() {
		return this.buffer;
	}

	/**
	 * This sets the fill color and clears the buffers. drawOutline binds the same way with the
	 * outline color and clears nothing.
	 */
	public final void draw(GlRenderer renderer) {
		renderer.bindState(this);
		renderer.setTransform(this.color);
		renderer.clearBuffers();
	}

	public final void drawOutline(GlRenderer renderer) {
		renderer.bindState(this);
		renderer.setTransform(this.outline);
	}
}
