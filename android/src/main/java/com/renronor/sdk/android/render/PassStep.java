package com.renronor.sdk.android.render;

/**
 * Writes the input config into the output config. A null buffer is replaced by the renderer
 * default and stored, so it stays until setBuffers is called again.
 */
public final class PassStep extends RenderNode
{
    private RenderConfig source, target;

    public PassStep(RenderContext engine) {
        super(engine, null, null);
    }

    public final void setBuffers(RenderConfig source, RenderConfig target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public final void draw(GlRenderer renderer, ShaderBase params) {
        // Fall back to the renderer's buffers when none were set.
        if (source == null)
            source = renderer.getRootConfig();
        if (target == null)
            target = renderer.getRootConfig();

        // draw always applies target's values and marks their handles dynamic (3), so node binders
        // keep off them. applyOrSkip does that only when forceWrite is true.
        target.applyAllWithState(ShaderHandle.STATE_DYNAMIC);
        target.writeDelta(renderer, source);
    }

    public final void applyOrSkip(GlRenderer renderer, boolean forceWrite) {
        // Fall back to the renderer's buffers when none were set.
        if (source == null)
            source = renderer.getRootConfig();
        if (target == null)
            target = renderer.getRootConfig();

        if (forceWrite)
            target.applyAllWithState(ShaderHandle.STATE_DYNAMIC);

        target.writeDelta(renderer, source);
    }
}
