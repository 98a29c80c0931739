package com.renronor.sdk.android.render;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in column-major order, as GL takes it. values is only ever changed in place, so a
 * ShaderValue that wraps it sees every change. A new matrix is the identity.
 */
public final class Matrix4 {
    public final float[] values = new float[16];
    private final float[] temp = new float[16];

    public Matrix4() {
        setIdentity();
    }

    public final void setIdentity() {
        Matrix.setIdentityM(values, 0);
    }

    public final void set(Matrix4 m) {
        System.arraycopy(m.values, 0, values, 0, 16);
    }

    /**
     * Takes the eye, the point looked at and the up vector, in android.opengl.Matrix.setLookAtM
     * order.
     */
    public final void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                             float upX, float upY, float upZ) {
        Matrix.setLookAtM(values, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /**
     * Sets this to a * b. This may be a or b.
     */
    public final void multiply(Matrix4 a, Matrix4 b) {
        for (int c = 0; c != 4; c++) {
            for (int r = 0; r != 4; r++) {
                float s = 0;
                for (int k = 0; k != 4; k++) {
                    s += a.values[(k << 2) + r] * b.values[(c << 2) + k];
                }
                temp[(c << 2) + r] = s;
            }
        }
        System.arraycopy(temp, 0, values, 0, 16);
    }

    /**
     * Sets this to this * b.
     */
    public final void multiply(Matrix4 b) {
        multiply(this, b);
    }

    /**
     * Sets this to a translation; what the matrix held before is dropped.
     */
    public final void setTranslation(float x, float y, float z) {
        setIdentity();
        values[12] = x;
        values[13] = y;
        values[14] = z;
    }

    /**
     * Sets this to a scaling; what the matrix held before is dropped.
     */
    public final void scale(float x, float y, float z) {
        setIdentity();
        values[0] = x;
        values[5] = y;
        values[10] = z;
    }

    /**
     * Sets this to a rotation about the z axis.
     */
    public final void setRotation(float degrees) {
        Matrix.setRotateM(values, 0, degrees, 0, 0, 1);
    }

    /**
     * A singular matrix is left as it is.
     */
    public final void invert() {
        if (Matrix.invertM(temp, 0, values, 0)) {
            System.arraycopy(temp, 0, values, 0, 16);
        }
    }
}
