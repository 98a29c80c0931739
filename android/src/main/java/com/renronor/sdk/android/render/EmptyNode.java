/*
 * Scene node with an empty render step; its passes and children still render.
 */
package com.renronor.sdk.android.render;

public final class EmptyNode extends SceneNode {

	private SceneNode parent2 = null;
	
	public EmptyNode(Owned owner, String name) {
		super(owner, name);
	}
	
	@Override
	protected final void render (RenderContext c, Camera camera) {
	}
}
