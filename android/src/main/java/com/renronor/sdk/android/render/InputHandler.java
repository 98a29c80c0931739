package com.renronor.sdk.android.render;

import android.view.MotionEvent;

/**
 * Receives the touch events of a GlSurface (see GlSurface.addInputHandler).
 */
public interface InputHandler {
    /**
     * Called on the UI thread with every touch event the surface gets; true when it was used.
     */
    boolean onTouchEvent(MotionEvent event);
}
