/*
 * Drives a subclass through initialize, resize and per-frame render callbacks from one render
 * entry point. render compares the given size with the stored one and runs the renderer's queued
 * tasks. It then initializes on the first call, or else ticks the frame timer and calls onRender.
 */
package com.renronor.sdk.android.render;

public abstract class SurfaceNode
{
    private boolean initialized = false;
    private boolean sized = false;
    protected int width, height;
    private StepTimer frameState = new StepTimer();

    /**
     * A size set before initialization is applied through onResize right after onInitialize.
     */
    public final void initialize(Renderer renderer) {
        onInitialize(renderer);
        initialized = true;
        if (sized) {
            onResize(renderer, width, height);
        }
    }

    public final void setSize(Renderer renderer, int iWidth, int iHeight) {
        width = iWidth;
        height = iHeight;
        sized = true;
        renderer.setViewport(width, height);
        if (initialized) {
            onResize(renderer, width, height);
        }
    }

    public final void render(Renderer renderer, int width, int height) {
        if (this.width != width || this.height != height) {
            setSize(renderer, width, height);
        }

        renderer.runTasks();

        // The call that initializes draws nothing; rendering starts with the next call.
        if (!initialized) {
            initialize(renderer);
        } else {
            frameState.tick();
            renderer.setFrameDelta(frameState.getDelta());
            onRender(renderer);
        }
    }

    protected abstract void onInitialize(Renderer renderer);
    protected abstract void onResize(Renderer renderer, int w, int h);
    protected abstract void onRender(Renderer renderer);
}
