package com.renronor.nav;

import com.renronor.model.map.Point2D;

/**
 * Projection of a point onto a route segment, in mall units.
 */
public final class Line {

    /**
     * out[0], out[1]: the point of the segment from start to end nearest p; out[2]: its distance
     * from p; out[3]: where it lies, as the fraction of the segment left to end (1 at start, 0 at
     * end), so 1 - out[3] is the progress from start.
     */
    public static void calculatePoint(float[] out, Point2D p, Point2D start, Point2D end) {
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        float length2 = dx * dx + dy * dy;
        float t = length2 == 0 ? 0 : ((p.getX() - start.getX()) * dx + (p.getY() - start.getY()) * dy) / length2;
        t = Math.max(0, Math.min(1, t));
        out[0] = start.getX() + t * dx;
        out[1] = start.getY() + t * dy;
        out[2] = (float) Math.hypot(p.getX() - out[0], p.getY() - out[1]);
        out[3] = 1 - t;
    }
}
