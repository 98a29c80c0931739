package com.renronor.model3d;

/**
 * Axis-aligned bounding box in mall units. A new box is empty (min above max) until it is grown.
 */
public final class AABB {
    float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
    float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;

    final void add(float x, float y) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
    }

    /** Grows this box to hold other as well; an empty other changes nothing. */
    public final void combine(AABB other) {
        if (other.minX <= other.maxX) {
            add(other.minX, other.minY);
            add(other.maxX, other.maxY);
        }
    }

    public final float mx() {
        return (minX + maxX) / 2;
    }

    public final float my() {
        return (minY + maxY) / 2;
    }
}
