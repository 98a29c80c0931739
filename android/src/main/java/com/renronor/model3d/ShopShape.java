package com.renronor.model3d;

import com.renronor.model.map.Point2D;
import com.renronor.model.map.Shop;
import com.renronor.model3d.triangulation.Triangle;
import com.renronor.model3d.triangulation.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's outer outline in mall units: its corners (Vertex.id is the index), the signed turn at
 * each corner, its bounds, and its triangles, cut by ear clipping from the corners alone. A shop
 * without a shape gives empty lists and an empty box.
 */
public final class ShopShape {
    public final AABB aabb = new AABB();
    public final ArrayList<Vertex> vertices = new ArrayList<Vertex>();
    public float[] angles;
    public ArrayList<Triangle> triangles = new ArrayList<Triangle>();
    /** True when the corners run clockwise as drawn on the plan (y downwards, positive area). */
    public final boolean clockwise;

    public ShopShape(Shop shop) {
        List<Point2D> ring = shop.getShape();
        int n = ring == null ? 0 : ring.size();
        // A closed ring repeats its first point at the end; the copy is left out.
        if (n > 1 && ring.get(0).getX() == ring.get(n - 1).getX() && ring.get(0).getY() == ring.get(n - 1).getY()) {
            n--;
        }
        float area = 0;
        for (int i = 0; i < n; i++) {
            Point2D p = ring.get(i), q = ring.get((i + 1) % n);
            vertices.add(new Vertex(p.getX(), p.getY(), i));
            aabb.add(p.getX(), p.getY());
            area += p.getX() * q.getY() - q.getX() * p.getY();
        }
        clockwise = area > 0;
        // Turn from the incoming to the outgoing edge, in [-PI, PI].
        angles = new float[n];
        for (int i = 0; i < n; i++) {
            Vertex a = vertices.get((i + n - 1) % n), b = vertices.get(i), c = vertices.get((i + 1) % n);
            double turn = Math.atan2(c.y - b.y, c.x - b.x) - Math.atan2(b.y - a.y, b.x - a.x);
            angles[i] = (float) Math.IEEEremainder(turn, Math.PI * 2);
        }
        triangulate();
    }

    /** At least three corners that span an area. */
    public boolean isValid() {
        return vertices.size() >= 3 && aabb.minX < aabb.maxX && aabb.minY < aabb.maxY;
    }

    /** Even-odd test of the point against the outline. */
    public boolean pointInside(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            Vertex a = vertices.get(i), b = vertices.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Cuts off a convex corner whose triangle holds no other remaining corner, until three are
     * left: n corners give n - 2 triangles. A full round without such an ear (a self-crossing
     * outline) cuts the current corner anyway.
     */
    private void triangulate() {
        int left = vertices.size();
        if (left < 3) {
            return;
        }
        for (int i = 0; i < left; i++) {
            vertices.get(i).next = vertices.get((i + 1) % left);
            vertices.get(i).prev = vertices.get((i + left - 1) % left);
        }
        float sign = clockwise ? 1 : -1;
        Vertex v = vertices.get(0);
        for (int misses = 0; left > 3; v = v.next) {
            Vertex a = v.prev, c = v.next;
            if (misses++ < left && (sign * cross(a, v, c) < 0 || holdsCorner(a, v, c, sign))) {
                continue;
            }
            triangles.add(new Triangle(a, v, c));
            a.next = c;
            c.prev = a;
            left--;
            misses = 0;
        }
        triangles.add(new Triangle(v.prev, v, v.next));
    }

    private static boolean holdsCorner(Vertex a, Vertex b, Vertex c, float sign) {
        for (Vertex p = c.next; p != a; p = p.next) {
            if (sign * cross(a, b, p) >= 0 && sign * cross(b, c, p) >= 0 && sign * cross(c, a, p) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Positive when p lies left of the line from a to b. */
    private static float cross(Vertex a, Vertex b, Vertex p) {
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
    }
}
