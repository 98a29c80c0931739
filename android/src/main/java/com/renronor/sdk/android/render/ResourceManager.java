/*
 * Lazy per-renderer caches. Drawables are created as render targets by name. Textures are created
 * under the renderer's root node. Vertex buffers are keyed by their source array.
 */
package com.renronor.sdk.android.render;

import java.util.HashMap;

public final class ResourceManager {
  public final Renderer renderer;

  public ResourceManager(Renderer renderer) {
    // the model cache is built but not kept
    new ModelCache(this);
    this.renderer = renderer;
  }

  /**
   * Field initializers run before the constructor body sets renderer, so the caches read renderer
   * only inside create.
   */
  public final KeyedCache<Drawable> drawables = new KeyedCache<Drawable>() {

    @Override
    protected final Drawable create(String str) {
      return ResourceManager.this.renderer.createRenderTarget();
    }
  };

  public final KeyedCache<Indexed> textures = new KeyedCache<Indexed>() {

    @Override
    protected final Indexed create(String str) {
      return ResourceManager.this.renderer.createTexture(ResourceManager.this.renderer.rendererResources, str);
    }
  };

  /**
   * Array keys use identity, so two arrays with equal contents get separate buffers.
   */
  private HashMap<float[], ShaderAttribute> vertexBuffers = new HashMap<>();

  public final HashMap<short[], ShaderAttribute> indexBuffers = new HashMap<>();

  /**
   * size is not part of the key. A later call with the same array but another size returns the
   * first buffer.
   */
  public final ShaderAttribute getVertexBuffer(RenderContext context, float[] vertices, int size) {
    ShaderAttribute cached = this.vertexBuffers.get(vertices);
    if (cached != null) {
      return cached;
    }
    ShaderAttribute buffer = context.createVertexBuffer(context.getRootNode(), vertices, size);
    this.vertexBuffers.put(vertices, buffer);
    return buffer;
  }
}
