/*
 * Groups per-program pipelines for one render target and runs them once a frame, split into steps
 * that switch source and target buffers. Callers add steps with addStep and queue nodes into
 * pipelines from getPipeline. execute binds the pass size, runs every pipeline for each step in
 * order, resets them and recycles the steps. A pixel read-back is armed through setOffset and
 * delivered to the PassCallback after the execute that reads it.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.List;

public final class RenderPass
{
    /**
     * Set by the setOffset listener and consumed by the next execute, which reads pixels only when
     * it was set.
     */
    public boolean rendered = false;
    private boolean dirty = false;

    private String name;
    private boolean enabled = true;
    /**
     * New pipelines start enabled, so this reaches only those already in pipelines. A disabled
     * pipeline drops whatever addShader gives it.
     */
    public final void setEnabled(boolean state) {
        this.enabled = state;
        for(int i = 0, s = pipelines.size(); i < s; i++)
            pipelines.get(i).setEnabled(state);
    }

    private Drawable size;
    public final void setSize(Drawable drawable) {
        size = drawable;
    }

    public final Drawable getSize() {
        return size;
    }

    private RenderContext engine;

    /* PIPELINES ============================================================================== */

    private LazyCache<ShaderProgram, Pipeline> pipelineCache = new LazyCache<ShaderProgram, Pipeline>() {
        @Override
        protected final Pipeline create(ShaderProgram key) {
            return new Pipeline(RenderPass.this, key);
        }
    };

    private List<Pipeline> pipelines = pipelineCache.getValues();
    /**
     * The program found by name is the cache key, so each program gets one Pipeline per pass,
     * created on first request.
     */
    public final Pipeline getPipeline(String shaderName) {
        ShaderProgram entry = engine.getPrograms().get(shaderName);
        return pipelineCache.get(entry);
    }

    public RenderPass(String passName, RenderContext engine) {
        this.name = passName;
        this.engine = engine;
    }

    /* PIXEL RETRIEVAL ======================================================================== */

    private PassCallback callback;
    private int ox, oy;

    public final void setCallback(final PassCallback listener)
    {
        callback = listener;
    }

    public final void setOffset(final float x, final float y)
    {
        // Deferred to the engine's next ready callback, when size is read. Fractions are scaled by
        // the pass size and truncated: x = 0.5 with sizeX = 800 gives ox = 400.
        engine.addListener(new MapEngine.EngineCallback() {
            @Override
            public final void onReady(GlRenderer renderer)
            {
                ox = (int)(x * size.sizeX);
                oy = (int)(y * size.sizeY);
                rendered = true;
                renderer.resetFrame();
            }
        });
    }

    /* RENDER BLOCK ---------------------------------------------------------------------------- */

    private ArrayList<PassStep> pool = new ArrayList<PassStep>();
    private PassStep step = null;
    private ArrayList<PassStep> steps = new ArrayList<PassStep>();

    /**
     * Nodes queued after this call belong to this step. Adding the next step closes it by
     * appending it as a marker to every pipeline.
     */
    public final void addStep(RenderConfig input, RenderConfig output) {
        PassStep renderBlock;

        /* Obtain a new render block. */
        if (!pool.isEmpty()) {
            // Taking from the end of the pool avoids shifting the list.
            int pIndex = pool.size() - 1;
            renderBlock = pool.get(pIndex);
            pool.remove(pIndex);
        } else
            renderBlock = new PassStep(engine);

        renderBlock.setBuffers(input, output);
        steps.add(renderBlock);

        /* Connect the previous renderer to this one. */
        if (step != null)
            for (int i = 0, s = pipelines.size(); i < s; i++)
                pipelines.get(i).addShader(step, null);
        step = renderBlock;
    }

    /* EXECUTION ------------------------------------------------------------------------------- */

    public final void execute(GlRenderer renderer) {
        /* Check to see if this frame takes a screenshot. */
        boolean collectData = this.rendered;
        // Clearing the flag here makes one setOffset produce one read-back.
        this.rendered = dirty = false;

        // A disabled pass only runs when pixel data was requested.
        if (!enabled && !collectData) {
            for (int i = 0, s = pipelines.size(); i < s; i++)
                pipelines.get(i).reset();
            return;
        }

        renderer.bindRenderTarget(size);

        /* Append the current step to every pipeline. */
        for (int i = 0, s = pipelines.size(); i < s; i++)
            pipelines.get(i).addShader(step, null);

        /* Execute. */
        if (steps.isEmpty()) {
            // With no steps, the null marker appended above ends each queue, and run draws up to
            // it.
            for(int i = 0, s = pipelines.size(); i < s; i++)
                pipelines.get(i).run(renderer, null);
        } else for (int i = 0; i < steps.size(); i++) {
            PassStep step = steps.get(i);
            for(int j = 0, s = pipelines.size(); j < s; j++)
                pipelines.get(j).run(renderer, step);
        }

        for(int i = 0, s = pipelines.size(); i < s; i++)
            pipelines.get(i).reset();

        /* Optionally send the pixel data back. */
        if (collectData && callback != null) {
            // Pixels are read now, while this pass's size is bound. The listener reports the offset
            // they were read at, even if setOffset runs again before it fires.
            final int readX = ox, readY = oy;
            final int[] pixels = renderer.readPixels(size, readX, readY);
            renderer.addListener(new MapEngine.EngineCallback() {
                @Override
                public final void onReady(GlRenderer renderer) {
                    callback.onPassComplete(readX, readY, pixels);
                }
            });
        }

        /* Reset and return the pooled renderers. */
        for (int i = 0; i < steps.size(); i++)
            pool.add(steps.get(i));
        // The next frame starts with no steps and no current step.
        this.steps.clear();
        this.step = null;
    }

    @Override
    public final String toString() {
        return "Pass{ " + name + " }";
    }

    /* PIXEL CALLBACK ========================================================================= */

    public interface PassCallback {
        /* Receives the pixels read at the requested offset. */
        void onPassComplete(int ox, int oy, int[] pixels);
    }
}
