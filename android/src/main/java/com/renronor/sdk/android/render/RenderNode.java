/*
 * Holds one drawable's mesh, per-node uniforms and one shader per render pass. bindShader records,
 * for each pass, the pass's pipeline for the shader's program and the shader itself in three
 * index-aligned lists; applyPasses later hands this node to each such pipeline, and draw applies
 * node, shader and mesh state before issuing the mesh.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public class RenderNode extends Owned  {

	public Matrix4 modelMatrix = new Matrix4();
	
	public Matrix4 viewProjMatrix = new Matrix4();
	
	public boolean visible = true;
	
	public Mesh mesh;
	public ShaderBinder binder;

	private int passCount = 0;
	
	private ArrayList<RenderPass> techniques = new ArrayList<RenderPass>();
	private ArrayList<Pipeline> bindings = new ArrayList<Pipeline>();
	private ArrayList<ShaderBase> drawCalls = new ArrayList<ShaderBase>();
	
	public RenderNode (RenderContext c, Owned owner, Mesh mesh) {
		super(owner);
		this.mesh = mesh;
		binder = c.createShaderBinder();
		binder.bind(new ShaderValue(viewProjMatrix.values), "cMatrixWVP");
	}
	
	public final RenderNode bindShader(RenderContext c, String passKey, ShaderBase shader) {
		final RenderPass pass = c.getPasses().get(passKey);
		
		// A pass already bound keeps its slot and gets the new pipeline and shader, so each pass
		// holds one shader.
		if (!techniques.contains(pass)) {
			final Pipeline binder = pass.getPipeline(shader.program.name);
			techniques.add(pass);
			bindings.add(binder);
			drawCalls.add(shader);
		} else {
			final int pos = techniques.indexOf(pass);
			final Pipeline b = pass.getPipeline(shader.program.name);
			bindings.set(pos, b);
			drawCalls.set(pos, shader);
		}
		
		passCount = techniques.size();
		return this;
	}

	public final RenderNode setUniform(ShaderValue value, String key) {
		binder.bind(value, key);
		return this;
	}

	public final void applyPasses() {
		if (!visible) return;
		
		for (int i = 0; i != passCount; i++) {
			bindings.get(i).addShader(this, drawCalls.get(i));
		}
	}
	
	/**
	 * Applies node uniforms, then the shader's, then the mesh's attributes and uniforms, and only
	 * then draws; an invisible node does nothing.
	 */
	public void draw(GlRenderer renderer, ShaderBase shader) {
		if (!visible) return;
		binder.applyAll();
		shader.binder.applyAll();
		mesh.attributes.applyAll();
		mesh.uniforms.applyAll();
		mesh.draw(renderer);
		
		renderer.flushFrame();
	}
	
	protected void render(RenderContext c, Camera camera) {
		if (!visible) return;
		
		viewProjMatrix.set(camera.viewProjectionMatrix);
		// Updated in place, never replaced, since the constructor bound this matrix's values array
		// as cMatrixWVP.
		viewProjMatrix.multiply(viewProjMatrix, modelMatrix);
		
		mesh.applyState(c, camera);
	}

	public final void release() {
		mesh.uniforms.trimToSize();
		mesh.attributes.trimToSize();
		binder.trimToSize();
		techniques.trimToSize();
		bindings.trimToSize();
		drawCalls.trimToSize();
		for (int i = 0; i < drawCalls.size(); i++) drawCalls.get(i).binder.trimToSize();
	}
}
