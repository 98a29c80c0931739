package com.renronor.model3d.triangulation;

/**
 * A corner of a shop outline. id is its index in the outline; next and prev link the
 * corners still left while the outline is being cut into triangles.
 */
public final class Vertex {
    public final float x, y;
    public final int id;
    public Vertex next, prev;

    public Vertex(float x, float y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}
