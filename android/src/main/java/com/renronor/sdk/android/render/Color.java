/*
 * Holds an RGBA color as four floats in the 0–1 range. The int constructor and fromArgb unpack a
 * packed 0xAARRGGBB integer.
 */
package com.renronor.sdk.android.render;

public final class Color {
    public float[] rgba;

    public Color() {
        this.rgba = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    }
    public Color(float r, float g, float b, float a) {
        this.rgba = new float[]{r, g, b, a};
    }
    public Color(int argb) {
        this.rgba = fromArgb(argb);
    }

    public static float[] fromRgb(int r, int g, int b) {
        return new float[]{r/255.0f, g/255.0f, b/255.0f, 1.0f};
    }

    public static float[] fromArgb(int argb) {
        float[] rgba = fromRgb((argb>>16) & 0xFF, (argb>>8) & 0xFF, (argb) & 0xFF);
        // The unsigned shift keeps alpha positive for values of 128 and above. Example: 0x80FF0000
        // gives red 1.0 and alpha 128/255 ≈ 0.502.
        rgba[3] = (argb>>>24) / 255.0f;
        return rgba;
    }
}
