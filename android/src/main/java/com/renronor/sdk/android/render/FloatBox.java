/*
 * Mutable float holder; toString wraps the value in brackets, so 1.5 prints as "[1.5]".
 */
package com.renronor.sdk.android.render;

public final class FloatBox {
    public FloatBox(float value) {

    }
    private float value = 0.0f;

    public final void setValue(float value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "[" + this.value + "]";
    }
}
