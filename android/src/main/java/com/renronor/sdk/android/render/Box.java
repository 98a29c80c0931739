/*
 * Generic mutable holder for one value of type T, which may be null. toString wraps the value's
 * own text in square brackets, so a value printing as "5" gives "[5]".
 */
package com.renronor.sdk.android.render;

public final class Box<T> {
    public Box(T value) {
        this.value = value;
    }
    public Box() {
        this.value = null;
    }
    private T value;

    public final void setValue(T value) {
        this.value = value;
    }

    public final T getValue() {
        return this.value;
    }

    @Override
    public final String toString() {
        return "[" + this.value.toString() + "]";
    }
}
