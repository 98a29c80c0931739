/*
 * Builds a two-triangle quad mesh with position and texcoord buffers and binds four float
 * uniforms, which applyState fills from the camera's yaw and pitch sines and cosines. The
 * two-array constructor takes vertex buffers from the texture manager and a cached shared index
 * buffer, while the five-array constructor creates all three buffers with this mesh as owner.
 */
package com.renronor.sdk.android.render;

public class QuadMesh extends Mesh {
	private final ShaderValue cosAlpha, sinAlpha;
	public final ShaderValue cosBeta, sinBeta;
	/** The part of the quad to draw, 0..1 (route arrows reset it to the whole quad). */
	public final ShaderValue rangeStart = new ShaderValue(0.0f), rangeEnd = new ShaderValue(1.0f);
	
	/**
	 * Passed with a 12-byte stride, so these twelve floats form four three-component vertices
	 * matching the four texcoord pairs, although written two per row.
	 */
	private static float[] defaultPositions = {
		0.0f, 0.0f,
		0.5f, 0.0f,
		0.0f, -0.5f,
		0.0f, 1.0f,
		0.5f, 0.0f,
		1.0f, -0.5f
	};
	
	public static final float[] offsetPositions = {
		0.0f, -0.5f,
		0.5f, 0.0f,
		-0.5f, -0.5f,
		0.0f, 0.5f,
		0.5f, 0.0f,
		0.5f, -0.5f
	};
	
	public static final float[] rotatedPositions = {
		0.5f, 0.0f,
		0.5f, -0.5f,
		0.0f, 0.5f,
		0.5f, 0.0f,
		-0.5f, -0.5f,
		0.0f, -0.5f
	};
	
	public static final float[] defaultTexcoords = {
		0.0f, 0.0f,
		1.0f, 0.0f,
		0.0f, 1.0f,
		1.0f, 1.0f
	};
	
	public static final float[] flippedTexcoords = {
		0.0f, 1.0f,
		1.0f, 1.0f,
		0.0f, 0.0f,
		1.0f, 0.0f
	};
	
	public static final float[] mirroredTexcoords = {
		1.0f, 0.0f,
		0.0f, 0.0f,
		1.0f, 1.0f,
		0.0f, 1.0f
	};
	
	/**
	 * Two triangles over vertices 0 to 3 sharing edge 1-2; flippedIndices lists the same triangles
	 * in opposite winding.
	 */
	public static final short[] triangleIndices = {
		0, 1, 2,
		1, 3, 2
	};
	
	public static final short[] flippedIndices = {
		0, 2, 1,
		1, 2, 3
	};
	
	public QuadMesh(RenderContext context, Owned owner) {
		this(context, owner, defaultPositions, defaultTexcoords);
	}
	
	public QuadMesh(RenderContext context, Owned owner, float[] positions, float[] texcoords) {
		super(context, owner, PrimitiveMode.TRIANGLES);
		sinAlpha = new ShaderValue(0.0f);
		bindUniform(sinAlpha, "cSinAlpha");
		cosAlpha = new ShaderValue(0.0f);
		bindUniform(cosAlpha, "cCosAlpha");
		sinBeta = new ShaderValue(0.0f);
		bindUniform(sinBeta, "cSinBeta");
		cosBeta = new ShaderValue(0.0f);
		bindUniform(cosBeta, "cCosBeta");
		
		// Strides are in bytes: 12 for three floats per position, 8 for two per texcoord.
		ResourceManager resources = context.getTextureManager();
		ShaderAttribute vertexBuffer = resources.getVertexBuffer(context, positions, 12);
		ShaderAttribute texcoordBuffer = resources.getVertexBuffer(context, texcoords, 8);
		
		// The shared quad index buffer is created once and cached by the resource manager
		ShaderAttribute indexBuffer = resources.indexBuffers.get(triangleIndices);
		if(indexBuffer == null) {
			// Created with the root node as owner rather than this mesh, and stored in a cache
			// that later quads read.
			indexBuffer = context.createIndexBuffer(context.getRootNode(), triangleIndices);
			resources.indexBuffers.put(triangleIndices, indexBuffer);
		}
		
		bindAttribute(vertexBuffer, "vPosition");
		bindAttribute(texcoordBuffer, "vTexcoord");
		
		setIndices(indexBuffer, triangleIndices.length, 0);
	}
	
	public QuadMesh(RenderContext context, Owned owner, float[] positions, float[] texcoords, short[] indices) {
		super(context, owner, PrimitiveMode.TRIANGLES);
		sinAlpha = new ShaderValue(0.0f);
		bindUniform(sinAlpha, "cSinAlpha");
		cosAlpha = new ShaderValue(0.0f);
		bindUniform(cosAlpha, "cCosAlpha");
		sinBeta = new ShaderValue(0.0f);
		bindUniform(sinBeta, "cSinBeta");
		cosBeta = new ShaderValue(0.0f);
		bindUniform(cosBeta, "cCosBeta");
		
		// Here every buffer is owned by this mesh and bypasses the caches, so each custom quad
		// gets its own buffers.
		ShaderAttribute vertexBuffer = context.createVertexBuffer(this, positions, 12);
		ShaderAttribute texcoordBuffer = context.createVertexBuffer(this, texcoords, 8);
		ShaderAttribute indexBuffer = context.createIndexBuffer(this, indices);
		
		bindAttribute(vertexBuffer, "vPosition");
		bindAttribute(texcoordBuffer, "vTexcoord");
		
		setIndices(indexBuffer, indices.length, 0);
	}
	
	@Override
	public void applyState(RenderContext context, Camera camera) {
		sinAlpha.floats[0] = camera.sinYaw;
		cosAlpha.floats[0] = camera.cosYaw;
		
		sinBeta.floats[0] = camera.sinPitch;
		cosBeta.floats[0] = camera.cosPitch;
	}
}
