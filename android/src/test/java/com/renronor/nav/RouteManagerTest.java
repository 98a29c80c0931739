package com.renronor.nav;

import com.google.gson.Gson;
import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;
import com.renronor.model.map.POP;
import com.renronor.model.map.Path;
import com.renronor.model.map.Point2D;

import org.junit.Test;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RouteManagerTest {
    /** Two ways from 1 to 4: 1-2-3-4 (about 101, three legs) and 1-5-4 (128, two legs); path 6 ends nowhere. */
    private static final String DETOUR_MALL = """
            {"ratio": 1, "l": {"1": {"id": 1, "level": 1, "pops": {
              "1": {"id": 1, "floorId": 1, "x": 0, "y": 0},
              "2": {"id": 2, "floorId": 1, "x": 30, "y": 5},
              "3": {"id": 3, "floorId": 1, "x": 70, "y": 5},
              "4": {"id": 4, "floorId": 1, "x": 100, "y": 0},
              "5": {"id": 5, "floorId": 1, "x": 50, "y": -40}}}},
             "ps": {"1": {"p1": 1, "p2": 2}, "2": {"p1": 2, "p2": 3}, "3": {"p1": 3, "p2": 4},
                    "4": {"p1": 1, "p2": 5}, "5": {"p1": 5, "p2": 4}, "6": {"p1": 4, "p2": 999}}}
            """;

    /** The paths' ends resolved from the POPs of all floors, as the map does after loading. */
    private static Mall joined(Mall mall) {
        HashMap<Integer, POP> pops = new HashMap<>();
        for (Floor floor : mall.getL().values()) {
            pops.putAll(floor.getPops());
        }
        for (Path path : mall.getPs().values()) {
            path.setPoint1(pops.get(path.getP1()));
            path.setPoint2(pops.get(path.getP2()));
        }
        return mall;
    }

    private static Mall sampleMall() throws IOException {
        try (Reader reader = new FileReader("stubs/mapserver/mall/1.json")) {
            return joined(new Gson().fromJson(reader, Mall.class));
        }
    }

    private static Point2D at(float x, float y, int floorId) {
        Point2D p = new Point2D();
        p.setX(x);
        p.setY(y);
        p.setFloorId(floorId);
        return p;
    }

    private static List<Integer> ids(RouteManager.SingleRoute route) {
        List<Integer> ids = new ArrayList<>();
        for (Point2D p : route.getVertices()) {
            ids.add(p.getId());
        }
        return ids;
    }

    /** Line.calculatePoint: the foot point, its distance, the share left to the end, clamped beyond both ends. */
    @Test
    public void calculatePointProjectsOntoTheSegment() {
        float[] out = new float[4];
        Line.calculatePoint(out, at(4, 3, 0), at(0, 0, 0), at(10, 0, 0));
        assertArrayEquals(new float[]{4, 0, 3, 0.6f}, out, 1e-6f);
        Line.calculatePoint(out, at(-3, 4, 0), at(0, 0, 0), at(10, 0, 0));
        assertArrayEquals(new float[]{0, 0, 5, 1}, out, 1e-6f);
        Line.calculatePoint(out, at(13, -4, 0), at(0, 0, 0), at(10, 0, 0));
        assertArrayEquals(new float[]{10, 0, 5, 0}, out, 1e-6f);
        Line.calculatePoint(out, at(3, 4, 0), at(0, 0, 0), at(0, 0, 0));
        assertArrayEquals(new float[]{0, 0, 5, 1}, out, 1e-6f);
    }

    /** getRoute on the sample mall: target first, between the path points nearest the given points on their floors, across the joining path. */
    @Test
    public void routeCrossesFloorsTargetFirst() throws IOException {
        RouteManager routes = new RouteManager(sampleMall());
        assertEquals(Arrays.asList(2012, 2004, 2005, 1006, 1005, 1004, 1003, 1002, 1011),
                ids(routes.getRoute(at(110, 110, 10), at(320, 200, 20))));
    }

    /** getRoute takes the shortest way, not the one with fewest legs; a path with an unknown end is left out. */
    @Test
    public void routeIsShortestNotFewestLegs() {
        RouteManager routes = new RouteManager(joined(new Gson().fromJson(DETOUR_MALL, Mall.class)));
        assertEquals(Arrays.asList(4, 3, 2, 1), ids(routes.getRoute(at(2, 1, 1), at(98, 3, 1))));
    }

    /** getRoute gives an empty list, never null, when no path joins the floors or a floor has no path point. */
    @Test
    public void routeIsEmptyWhenNothingJoins() throws IOException {
        Mall mall = sampleMall();
        mall.getPs().values().removeIf(p -> p.getPoint1().getFloorId() != p.getPoint2().getFloorId());
        RouteManager routes = new RouteManager(mall);
        assertTrue(routes.getRoute(at(110, 110, 10), at(420, 110, 20)).getVertices().isEmpty());
        assertTrue(routes.getRoute(at(110, 110, 10), at(0, 0, 99)).getVertices().isEmpty());
        assertEquals(Arrays.asList(1012, 1004, 1003, 1002, 1011), ids(routes.getRoute(at(110, 110, 10), at(320, 110, 10))));
    }
}
