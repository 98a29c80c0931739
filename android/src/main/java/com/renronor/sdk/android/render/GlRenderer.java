package com.renronor.sdk.android.render;

/**
 * Extends MapEngine with the per-frame GL interface the renderer draws through. It covers switches
 * for dither, depth, color writes, blending and line width, plus program, uniform and
 * vertex-buffer binding. It also covers render-target selection, pixel reads, clearing, indexed
 * and array draws, and flushing and ending the frame.
 */
public interface GlRenderer extends MapEngine {
    RenderContext getRenderContext();
    @Override
    float getFrameDelta();
    @Override
    void addListener(EngineCallback callback);
    @Override
    HandleRegistry<ShaderHandle> getHandleRegistry();
    void flushFrame();
    void setDither(boolean enable);
    void setDepthWrite(boolean enable);
    void setDepthFunc(int func);
    void setColorWrite(boolean enable);
    void setBlending(boolean enable);
    /**
     * Takes the source and destination blend factors, as RenderConfig.BlendFactor values (1 to 6).
     */
    void setBlendFunc(int source, int destination);
    void setLineWidth(float width);
    void bindRenderTarget(Drawable state);
    int[] readPixels(Drawable state, int x, int y);
    void useProgram(ShaderProgram program);
    void setUniform(ShaderHandle handle, ShaderValue uniform);
    void bindVertexBuffer(ShaderHandle handle, ShaderAttribute buffer);
    void setClearColor(float[] rgba);
    void clearBuffers();
    void drawElements(PrimitiveMode mode, ShaderAttribute buffer, int indexCount, int start);
    void drawArrays(PrimitiveMode mode, int count, int start);
    void endFrame();
}
