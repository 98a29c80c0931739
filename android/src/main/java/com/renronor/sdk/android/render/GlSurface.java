package com.renronor.sdk.android.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The map's GL view (GLES 2), and its own GLSurfaceView.Renderer: onSurfaceCreated sets up the
 * GLES20 backend, onDrawFrame draws every added SurfaceNode through it. The backend's resetFrame
 * asks this view for a frame. Touch events go to every added InputHandler.
 */
public final class GlSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final AndroidRenderer renderer;
    private final ArrayList<SurfaceNode> nodes = new ArrayList<>();
    private final ArrayList<InputHandler> inputHandlers = new ArrayList<>();
    private int surfaceWidth, surfaceHeight;

    public GlSurface(Context context) {
        super(context);
        renderer = new AndroidRenderer(context, this);
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    /**
     * Drawn from the next frame on, in the order added.
     */
    public void addRenderNode(SurfaceNode node) {
        synchronized (nodes) {
            nodes.add(node);
        }
        requestRender();
    }

    public void addInputHandler(InputHandler handler) {
        inputHandlers.add(handler);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean used = false;
        for (InputHandler handler : inputHandlers) {
            used |= handler.onTouchEvent(event);
        }
        return used;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        renderer.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (nodes) {
            for (SurfaceNode node : nodes) {
                node.render(renderer, surfaceWidth, surfaceHeight);
            }
        }
    }
}
