package com.renronor.sdk.android.render;

/**
 * Extends MapEngine with creation of textures, vertex and index buffers, and shader programs, each
 * tied to an Owned object.
 */
public interface RenderContext extends MapEngine {
    Drawable getGlState();
    Indexed createTexture(Owned texture, String type);
    ShaderAttribute createVertexBuffer(Owned texture, float[] data, int type);
    ShaderAttribute createDynamicBuffer(Owned texture, float[] data, int type);
    void updateBuffer(ShaderAttribute attribute, float[] data);
    ShaderAttribute createIndexBuffer(Owned texture, short[] data);
    ShaderLoader getDepthState();
    void bindTarget(ShaderProgram shader);
    ShaderHandle createShaderProgram(ShaderProgram shader, String type, ShaderDataType dataType);
    ShaderHandle createDebugProgram(ShaderProgram shader, String type, ShaderDataType dataType);
}
