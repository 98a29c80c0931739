package com.renronor.model3d;

import com.google.gson.Gson;
import com.renronor.model.map.Shop;
import com.renronor.model3d.triangulation.Triangle;
import com.renronor.model3d.triangulation.Vertex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopShapeTest {
    /** An L of area 400 starting at its reflex corner, clockwise on the plan (y downwards). */
    private static final float[] L = {10, 10, 10, 30, 0, 30, 0, 0, 20, 0, 20, 10};
    /** The same L the other way round, starting at a convex corner whose triangle holds the reflex one. */
    private static final float[] L_REVERSED = {0, 0, 0, 30, 10, 30, 10, 10, 20, 10, 20, 0};
    private static final float[] L_CLOSED = {10, 10, 10, 30, 0, 30, 0, 0, 20, 0, 20, 10, 10, 10};

    private static ShopShape shape(float... xy) {
        StringBuilder json = new StringBuilder("{\"shape\":[");
        for (int i = 0; i < xy.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"x\":").append(xy[i]).append(",\"y\":").append(xy[i + 1]).append("}");
        }
        return new ShopShape(new Gson().fromJson(json.append("]}").toString(), Shop.class));
    }

    private static float cross(Vertex a, Vertex b, Vertex c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /** Ear clipping of a concave ring: n - 2 triangles of its own corners, in its winding, covering its area; a closing repeat is dropped. */
    @Test
    public void triangulatesConcaveRingInItsWinding() {
        assertTrue(shape(L).clockwise);
        assertFalse(shape(L_REVERSED).clockwise);
        for (float[] ring : new float[][]{L, L_REVERSED, L_CLOSED}) {
            ShopShape s = shape(ring);
            assertEquals(6, s.vertices.size());
            assertEquals(4, s.triangles.size());
            float area = 0;
            for (Triangle t : s.triangles) {
                assertTrue(s.vertices.contains(t.v1) && s.vertices.contains(t.v2) && s.vertices.contains(t.v3));
                float twice = cross(t.v1, t.v2, t.v3);
                assertEquals(s.clockwise, twice > 0);
                area += Math.abs(twice) / 2;
            }
            assertEquals(400, area, 1e-3);
        }
    }

    /** pointInside: inside either arm, outside in the notch and beyond the outline. */
    @Test
    public void pointInsideHonoursTheNotch() {
        ShopShape s = shape(L);
        assertTrue(s.pointInside(5, 20));
        assertTrue(s.pointInside(15, 5));
        assertFalse(s.pointInside(15, 20));
        assertFalse(s.pointInside(25, 5));
        assertFalse(s.pointInside(-5, 20));
    }

    /** A shop without shape gives empty lists and an empty box, which AABB.combine ignores. */
    @Test
    public void shapelessShopGivesEmptyBoxThatCombineIgnores() {
        ShopShape none = new ShopShape(new Gson().fromJson("{}", Shop.class));
        assertTrue(none.vertices.isEmpty());
        assertTrue(none.triangles.isEmpty());
        assertFalse(none.isValid());
        assertTrue(none.aabb.minX > none.aabb.maxX && none.aabb.minY > none.aabb.maxY);

        AABB box = shape(L).aabb;
        box.combine(none.aabb);
        assertEquals(10, box.mx(), 0);
        assertEquals(15, box.my(), 0);
        AABB grown = new AABB();
        grown.combine(box);
        assertEquals(10, grown.mx(), 0);
        assertEquals(15, grown.my(), 0);
    }
}
