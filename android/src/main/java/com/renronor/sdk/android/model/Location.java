package com.renronor.sdk.android.model;

/**
 * A position in a mall: x and y in metres on the plan (mall units divided by the mall's ratio)
 * and the floor level.
 */
public class Location {
    private final float x;
    private final float y;
    private final int floorLevel;

    public Location(float x, float y, int floorLevel) {
        this.x = x;
        this.y = y;
        this.floorLevel = floorLevel;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    @Override
    public String toString() {
        return "Location{x=" + x + ", y=" + y + ", floorLevel=" + floorLevel + '}';
    }
}
