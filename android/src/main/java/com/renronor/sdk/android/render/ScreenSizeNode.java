/*
 * Draws a textured quad at a world position and rescales it on each render so its size tracks the
 * camera. Each constructor binds a shader to the draw pass; render computes the node's depth along
 * the view direction, derives a clamped scale from the view height there, and rebuilds modelMatrix
 * from the position and that scale.
 */
package com.renronor.sdk.android.render;

public final class ScreenSizeNode extends RenderNode {

	private float minFactor = 0.025f;
	private float maxFactor = 0.05f;
	private float baseFactor = 10.0f;
	private Matrix4 scaleMatrix = new Matrix4();
	
	public float[] position;
	private Indexed texture;
	private float scaleFactor = 1;
	public float distance;
	public float scale;
	/** Set by FloorLayer each frame for labels near the eye on the selected floor. */
	public boolean forceVisible;

	public ScreenSizeNode(RenderContext c, Owned owner, float[] position, Indexed texture, final QuadMesh mesh, ShaderBase shader) {
		super(c, owner, mesh);
		this.position = position;
		this.texture = texture;
		
		setUniform(new ShaderValue(texture), "cTexture");
		bindShader(c, "draw", shader);
	}

	public ScreenSizeNode(RenderContext c, Owned owner, float[] position, Indexed texture, ShaderVariant variant, float[] vertices, float[] texCoords, short[] indices) {
		super(c, owner, new QuadMesh(c, owner, vertices, texCoords, indices));
		this.position = position;
		this.texture = texture;
		bindShader(c, "draw", variant);
	}
	
	public ScreenSizeNode(RenderContext c, Owned owner, float[] position, Indexed texture, float[] vertices, float[] texCoords, short[] indices) {
		super(c, owner, new QuadMesh(c, owner, vertices, texCoords, indices) {
			@Override
			public final void applyState(RenderContext c, Camera camera) {
				super.applyState(c, camera);
			}
		});
		this.position = position;
		this.texture = texture;
		ShaderVariant shader = new ShaderVariant(c, this, texture);
		bindShader(c, "draw", shader);
	}
	
	// Keeps the node at a roughly constant on-screen size, clamped by the scale limits.
	@Override
	protected final void render (RenderContext c, Camera camera) {
		super.render(c, camera);
		
		// Depth of position along the camera's direction, measured from the target and divided by
		// camera.distance.
		distance = ((position[0] - camera.targetX) * camera.direction[0] + 
				(position[1] - camera.targetY) * camera.direction[1] + 
				(position[2] - camera.targetZ) * camera.direction[2]) / camera.distance;
		
		final float dist = camera.mode == Camera.CameraMode.ORTHOGRAPHIC ? camera.distance : distance;
		// h is half the view extent at depth dist for the angle fov in degrees; orthographic
		// cameras use camera.distance instead of the depth.
		final float h = dist * (float)Math.tan(Math.toRadians(camera.fov) / 2.0);
		float scale = baseFactor / h;
		// With the default limits and fov 90, tan is 1: h 250 gives 10/250 = 0.04, inside the
		// limits, so the final scale is 10; h 100 gives 0.1, clamped to 0.05, scale 5; h 1000
		// gives 0.01, clamped to 0.025, scale 25.
		if (scale > maxFactor) scale = maxFactor;
		if (scale < minFactor) scale = minFactor;

		this.scale = scale * h;
		this.scale *= scaleFactor;
		
		modelMatrix.setTranslation(position[0], position[1], position[2]);
		scaleMatrix.scale(this.scale, this.scale, this.scale);
		modelMatrix.multiply(modelMatrix, scaleMatrix);
	}
	
	@Override
	public final void draw(GlRenderer renderer, ShaderBase shader) {
		if (texture.index == 1) super.draw(renderer, shader);
	}
	
	public final ScreenSizeNode setScaleLimits (float minFactor, float maxFactor, float baseFactor) {
		this.minFactor = minFactor;
		this.maxFactor = maxFactor;
		this.baseFactor = baseFactor;
		return this;
	}
}
