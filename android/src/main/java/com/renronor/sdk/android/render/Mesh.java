/*
 * Pairs attribute and uniform binders from the render context with a primitive mode and an index
 * range, and draws with an index buffer when one was set or as a plain vertex range otherwise.
 * applyState is an empty hook that subclasses override to update uniforms before drawing.
 */
package com.renronor.sdk.android.render;

public class Mesh extends Owned {
	private ShaderAttribute indexBuffer = null;
	private int offset, count;
	private PrimitiveMode mode;
	
	public AttributeBinder attributes;
	public ShaderBinder uniforms;
	
	public Mesh(RenderContext context, Owned owner, PrimitiveMode mode) {
		super(owner);
		this.mode = mode;
		attributes = context.createAttributeBinder();
		uniforms = context.createShaderBinder();
	}
	
	public final void bindAttribute(ShaderAttribute attribute, String name) {
		attributes.bind(attribute, name);
	}
	
	public final void bindUniform(ShaderValue uniform, String name) {
		uniforms.bind(uniform, name);
	}
	
	public final void setIndices(ShaderAttribute buffer, int count, int offset) {
		this.count = count;
		this.indexBuffer = buffer;
		this.offset = offset;
	}
	
	public void applyState(RenderContext context, Camera camera) {
	}
	
	public void draw(GlRenderer renderer) {
		// With no index buffer, count is a vertex count read in order from offset, as MeshLoader
		// sets when it has no index block.
		if(indexBuffer == null) {
			renderer.drawArrays(mode, count, offset);
		} else {
			renderer.drawElements(mode, indexBuffer, count, offset);
		}
	}
}
