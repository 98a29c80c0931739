package com.renronor.sdk.android.render;

/**
 * Extends MapEngine with direct GL state switches, pixel readback and draw calls for a frame.
 * Frames are closed with endFrame and flushFrame.
 */
public interface GlRenderer extends MapEngine {
    RenderContext getRenderContext();
    @Override
    float getScale();
    @Override
    void addListener(EngineCallback callback);
    @Override
    HandleRegistry<ShaderHandle> getVertexBuffers();
    void flushFrame();
    void setBlending(boolean enable);
    void setCulling(boolean enable);
    void setDepthFunc(int func);
    void setDepthWrite(boolean enable);
    void setScissor(boolean enable);
    /**
     * Takes the source and destination blend factors, as RenderConfig.Style values (1 to 6).
     */
    void setViewportSize(int source, int destination);
    void setLineWidth(float width);
    void bindState(Drawable state);
    int[] readPixels(Drawable state, int x, int y);
    void bindRenderTarget(ShaderProgram program);
    void setUniform(ShaderHandle handle, ShaderValue uniform);
    void bindVertexBuffer(ShaderHandle handle, ShaderAttribute buffer);
    void setTransform(float[] rgba);
    void clearBuffers();
    void drawElements(PrimitiveMode mode, ShaderAttribute buffer, int indexCount, int start);
    void drawArrays(PrimitiveMode mode, int count, int start);
    void endFrame();
}
