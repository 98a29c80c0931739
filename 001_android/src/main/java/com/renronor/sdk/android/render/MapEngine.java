package com.renronor.sdk.android.render;

import java.io.InputStream;

/**
 * Engine-wide services. addListener registers a callback that receives the GlRenderer through
 * onReady.
 */
public interface MapEngine {
    void resetFrame();
    float getScale();
    void addListener(EngineCallback callback);
    ResourceManager getTextureManager();
    SceneNode getRootNode();
    HandleRegistry<ShaderHandle> getVertexBuffers();
    Renderer.ProgramLoader getInputState();
    Renderer.NodeCache getRenderState();
    RenderConfig getRenderer();
    UniformBinder getClock();
    ShaderBinder getCanvas();
    RenderConfig getFallbackPipeline();
    InputStream openStream(String assetPath);
    InputStream openAsset(String assetPath);

    // Nested Types
    public interface EngineCallback {
        void onReady(GlRenderer glRenderer);
    }
}
