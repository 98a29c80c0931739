package com.renronor.sdk.android.render;

/**
 * Extends MapEngine with factories for GPU resources: render targets, textures, and static,
 * dynamic and index buffers, each created for an Owned owner. It also covers shader loading,
 * program linking, and lookup of uniform and attribute handles by name and data type.
 */
public interface RenderContext extends MapEngine {
    Drawable createRenderTarget();
    Indexed createTexture(Owned owner, String name);
    ShaderAttribute createVertexBuffer(Owned owner, float[] data, int stride);
    ShaderAttribute createDynamicBuffer(Owned owner, float[] data, int stride);
    void updateBuffer(ShaderAttribute attribute, float[] data);
    ShaderAttribute createIndexBuffer(Owned owner, short[] data);
    ShaderLoader getShaderLoader();
    void linkProgram(ShaderProgram shader);
    ShaderHandle createUniformHandle(ShaderProgram shader, String name, ShaderDataType type);
    ShaderHandle createAttributeHandle(ShaderProgram shader, String name, ShaderDataType type);
}
