/*
 * Forms the scene tree: each node owns child nodes and the RenderNodes drawn for it, plus optional
 * per-pass render configs. renderTree walks the tree calling render, and applyTree walks it again
 * to register every visible RenderNode with its passes while stacking each node's configs on those
 * of its ancestors. Nodes added through addChild and addPass wait in pending lists and join at the
 * start of that node's next renderTree.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public class SceneNode extends Owned {

	public final ArrayList<SceneNode> children = new ArrayList<SceneNode>();
	public final ArrayList<RenderNode> renderPasses = new ArrayList<RenderNode>();

	/**
	 * Pending lists keep callers from changing children or renderPasses while a traversal loops
	 * over a cached size.
	 */
	private ArrayList<SceneNode> pendingChildren;
	private ArrayList<RenderNode> pendingPasses;
	
	public SceneNode(Owned owner, String name) {
		super(owner);
		this.name = name;
	}
	
	public final void addChild (SceneNode node) {
		if (pendingChildren == null) {
			pendingChildren = new ArrayList<SceneNode>();
		}
		pendingChildren.add(node);
	}
	
	public final void addPass (RenderNode pass) {
		if (pendingPasses == null) {
			pendingPasses = new ArrayList<RenderNode>();
		}
		pendingPasses.add(pass);
	}

	private int paramCount = 0;
	
	private ArrayList<RenderPass> paramKeys;
	private ArrayList<RenderConfig> paramPrevious;
	private ArrayList<RenderConfig> paramValues;
	private ArrayList<RenderConfig> paramMerged;
	
	/**
	 * Returns this node's config for the named pass and creates it on first request. The four
	 * param lists stay aligned by index: paramMerged gets a reusable scratch config, and
	 * paramPrevious a slot that applyTree fills.
	 */
	public final RenderConfig getParam (RenderContext c, String passName) {
		final RenderPass pass = c.getPasses().get(passName);
		
		if (paramKeys != null && paramKeys.contains(pass)) {
			return paramValues.get(paramKeys.indexOf(pass));
		} else {
			final RenderConfig result = c.createRenderConfig();
			if (paramCount > 0 && paramKeys.contains(pass)) {
				int index = paramKeys.indexOf(pass);
				paramValues.set(index, result);
				
			} else {
				// The four lists are created together on the first pass and trimmed after each
				// addition to keep capacity exact.
				if (paramCount == 0) {
					paramKeys = new ArrayList<RenderPass>();
					paramValues = new ArrayList<RenderConfig>();
					paramMerged = new ArrayList<RenderConfig>();
					paramPrevious = new ArrayList<RenderConfig>();
				}
				paramKeys.add(pass);
				paramValues.add(result);
				paramMerged.add(c.createRenderConfig());
				paramPrevious.add(null);

				paramKeys.trimToSize();
				paramValues.trimToSize();
				paramMerged.trimToSize();
				paramPrevious.trimToSize();

				paramCount++;
			}
			return result;
		}
	}
	
	/**
	 * enabled gates renderTree and active gates applyTree; enable and disable set both, while
	 * active can also be set alone through its public field.
	 */
	private boolean enabled = true;
	public String name;
	public boolean active = true;
	
	public void enable() {
		enabled = true;
		active = true;
	}
	
	public final void setEnabled (boolean enabled) {
		if (enabled) {
			enable();
		} else {
			disable();
		}
	}
	
	public void disable() {
		enabled = false;
		active = false;
	}
	
	protected void render (RenderContext c, Camera camera) {
	}
	
	public final void renderTree(RenderContext c, Camera camera) {
		// A disabled node skips its own render, its RenderNodes and its whole subtree, and keeps
		// its pending additions.
		if (!enabled) return;
		
		if (pendingPasses != null && !pendingPasses.isEmpty()) {
			renderPasses.addAll(pendingPasses);
			pendingPasses = null;
		}
		
		if (pendingChildren != null && !pendingChildren.isEmpty()) {
			children.addAll(pendingChildren);
			pendingChildren = null;
		}
		
		// Order is this node's render, then its RenderNodes, then children.
		render(c, camera);

		final int size = renderPasses.size();
		for (int i = 0; i < size; i++) {
			final RenderNode s = renderPasses.get(i);
			if (s != null) s.render(c, camera);
		}
		
		final int childCount = children.size();
		for (int i = 0; i < childCount; i++) {
			children.get(i).renderTree(c, camera);
		}
	}
	
	protected void applyParams (ListMap<RenderPass, RenderConfig> queue) {
		final int size = renderPasses.size();
		for (int i = 0; i < size; i++) {
			final RenderNode s = renderPasses.get(i);
			if (s != null) s.applyPasses();
		}
		
		final int childCount = children.size();
		for (int i = 0; i < childCount; i++) {
			children.get(i).applyTree(queue);
		}
	}

	// Merges this node's configs into the queue for the subtree, then restores the previous ones.
	public final void applyTree(ListMap<RenderPass, RenderConfig> queue) {
		if (!active) return;
		
		// A node with nothing to draw or descend into leaves the queue untouched.
		if (renderPasses.isEmpty() && children.isEmpty()) return;
		
		for (int i = 0; i < paramCount; i++) {
			final RenderPass passKey = paramKeys.get(i);
			final RenderConfig paramValue = paramValues.get(i);
			
			final RenderConfig saved = paramMerged.get(i);
			saved.clear();
			
			// Example: with an ancestor's config P for a pass, saved is cleared and receives P and
			// then this node's values, and addStep records the move from P to saved; the second
			// loop puts P back and records the reverse step.
			final RenderConfig paramPrev = queue.get(passKey);
			saved.copyFrom(paramPrev);
			saved.copyFrom(paramValue);
			
			paramPrevious.set(i, paramPrev);
			queue.put(passKey, saved);
			passKey.addStep(paramPrev, saved);
		}
		
		applyParams(queue);

		for (int i = 0; i < paramCount; i++) {
			final RenderPass passKey = paramKeys.get(i);
			final RenderConfig paramPrev = paramPrevious.get(i);
			
			// No config existed above this node, so the pass key is removed rather than set to
			// null.
			if (paramPrev == null) {
				queue.remove(passKey);
			} else {
				queue.put(passKey, paramPrev);
			}
			passKey.addStep(paramMerged.get(i), paramPrev);
		}
	}
	
	/**
	 * Trims list capacity for the whole subtree and releases each RenderNode's spare capacity.
	 */
	public void compact() {
		children.trimToSize();
		renderPasses.trimToSize();
		
		for (SceneNode t : children) {
			t.compact();
		}

		for (RenderNode s : renderPasses) {
			s.release();
		}
	}

	public final void clearChildren() {
		children.clear();
		renderPasses.clear();
	}
	
	@Override
	public String toString() {
		return "SceneNode: " + name;
	}
}
