/*
 * Cache that builds each mesh by reading the asset named by the key and loading it under the
 * renderer's root resource node.
 */
package com.renronor.sdk.android.render;

final class ModelCache extends KeyedCache<Owned> {
  private ResourceManager manager;

  ModelCache(ResourceManager manager) {
    this.manager = manager;
  }

  @Override
  protected final Owned create(String str) {
    return new MeshLoader(this.manager.renderer.openAsset(str)).createMesh(this.manager.renderer, this.manager.renderer.rendererResources);
  }
}
