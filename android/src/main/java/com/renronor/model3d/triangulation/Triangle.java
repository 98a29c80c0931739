package com.renronor.model3d.triangulation;

/**
 * Three outline corners, in the outline's own winding.
 */
public final class Triangle {
    public final Vertex v1, v2, v3;

    public Triangle(Vertex v1, Vertex v2, Vertex v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }
}
