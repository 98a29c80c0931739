package com.renronor.sdk.android.map;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Stand-in for the GPU's read-back: Robolectric's GLES20 shadow draws nothing, so glReadPixels answers
 * with the pixel a test says the pick pass drew under the tap.
 */
@Implements(GLES20.class)
public class GpuStandIn extends ShadowGLES20 {
    public static int[] pickPixel = {0, 0, 0, 0};

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        for (int i = 0; i < 4; i++) {
            ((ByteBuffer) pixels).put(i, (byte) pickPixel[i]);
        }
    }
}
