/*
 * Engine-wide services shared by GlRenderer and RenderContext, which both extend this interface:
 * frame timing, the root scene node, shader handles, binder and config factories, and asset
 * streams.
 */
package com.renronor.sdk.android.render;

import java.io.InputStream;

/**
 * Engine-wide services. addListener registers a callback that receives the GlRenderer through
 * onReady.
 */
public interface MapEngine {
    void resetFrame();
    float getFrameDelta();
    void addListener(EngineCallback callback);
    /**
     * FloorLayer looks up logo textures here through its textures map, keyed by logoBaseUrl plus
     * the trimmed logo path.
     */
    ResourceManager getTextureManager();
    SceneNode getRootNode();
    HandleRegistry<ShaderHandle> getHandleRegistry();
    Renderer.ProgramLoader getPrograms();
    Renderer.NodeCache getPasses();
    RenderConfig getRootConfig();
    AttributeBinder createAttributeBinder();
    ShaderBinder createShaderBinder();
    RenderConfig createRenderConfig();
    InputStream openStream(String assetPath);
    InputStream openAsset(String assetPath);

    // Nested Types
    public interface EngineCallback {
        void onReady(GlRenderer glRenderer);
    }
}
