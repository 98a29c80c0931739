/*
 * Binds a vertex attribute to a shader handle. applyValue treats the value as a ShaderAttribute
 * and, unless the handle is in the dynamic state, marks the handle modified and asks the
 * GlRenderer to bind its vertex buffer.
 */
package com.renronor.sdk.android.render;

public final class AttributeBinder extends Binding {
    public AttributeBinder(GlRenderer context) {
        super(context.getHandleRegistry());
        this.context = context;
    }
    @Override
    public final void applyValue(final Object box, final ShaderHandle handle) {
        final ShaderAttribute shaderAttribute = (ShaderAttribute) box;
        if (handle.state != ShaderHandle.STATE_DYNAMIC) {
            handle.state = ShaderHandle.STATE_MODIFIED;
            context.bindVertexBuffer(handle, shaderAttribute);
        }
    }
    private GlRenderer context;
}
