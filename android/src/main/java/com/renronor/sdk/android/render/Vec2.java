package com.renronor.sdk.android.render;

/**
 * A pair of floats, (0, 0) when new.
 */
public final class Vec2 {
    public float x, y;
}
