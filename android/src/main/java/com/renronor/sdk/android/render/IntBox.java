/*
 * Mutable int holder with getter and setter; toString wraps the value in brackets, so 3 prints as
 * "[3]".
 */
package com.renronor.sdk.android.render;

public final class IntBox {
    public IntBox(int value) {
        this.value = value;
    }
    private int value;

    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return "[" + this.value + "]";
    }
}
