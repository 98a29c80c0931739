package com.renronor.model.map;

/**
 * A point on one floor, in mall units (x to the right, y downwards on the plan), with its own id
 * and the id of its floor.
 */
public class Point2D {
    private float x;
    private float y;
    private int floorId;
    private int id;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getId() {
        return id;
    }
}
