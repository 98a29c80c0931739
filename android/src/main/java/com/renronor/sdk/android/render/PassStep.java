package com.renronor.sdk.android.render;

/**
 * Writes the input config into the output config. A null buffer is replaced by the renderer
 * default and stored, so it stays until setBuffers is called again.
 */
public final class PassStep extends RenderNode
{
    private RenderConfig i, o;

    public PassStep(RenderContext engine) {
        super(engine, null, null);
    }

    public final void setBuffers(RenderConfig source, RenderConfig target) {
        this.i = source;
        this.o = target;
    }

    @Override
    public final void draw(GlRenderer renderer, ShaderBase params) {
        // Fall back to the renderer's buffers when none were set.
        if (i == null)
            i = renderer.getRootConfig();
        if (o == null)
            o = renderer.getRootConfig();

        // draw always applies o's values and marks their handles dynamic (3), so node binders keep
        // off them. applyOrSkip does that only when forceWrite is true.
        o.applyAllWithState(ShaderHandle.STATE_DYNAMIC);
        o.writeDelta(renderer, i);
    }

    public final void applyOrSkip(GlRenderer renderer, boolean forceWrite) {
        // Fall back to the renderer's buffers when none were set.
        if (i == null)
            i = renderer.getRootConfig();
        if (o == null)
            o = renderer.getRootConfig();

        if (forceWrite)
            o.applyAllWithState(ShaderHandle.STATE_DYNAMIC);

        o.writeDelta(renderer, i);
    }
}
