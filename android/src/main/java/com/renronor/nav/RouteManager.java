package com.renronor.nav;

import com.renronor.model.map.Mall;
import com.renronor.model.map.POP;
import com.renronor.model.map.Path;
import com.renronor.model.map.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Shortest routes (Dijkstra) over the mall's paths. The POPs that paths join are the nodes; a
 * path costs the plan distance between its ends, so paths may join floors. Paths with an end that
 * was not found are left out.
 */
public final class RouteManager {
    private final HashMap<POP, List<POP>> links = new HashMap<POP, List<POP>>();

    public RouteManager(Mall mall) {
        for (Path path : mall.getPs().values()) {
            if (path.getPoint1() != null && path.getPoint2() != null) {
                link(path.getPoint1(), path.getPoint2());
                link(path.getPoint2(), path.getPoint1());
            }
        }
    }

    private void link(POP a, POP b) {
        if (!links.containsKey(a)) {
            links.put(a, new ArrayList<POP>());
        }
        links.get(a).add(b);
    }

    /**
     * The shortest way from the path point nearest from (on from's floor) to the one nearest to
     * (on to's floor). Never null: empty when either floor has no path point or no way joins them.
     */
    public SingleRoute getRoute(Point2D from, Point2D to) {
        SingleRoute route = new SingleRoute();
        POP start = nearest(from), target = nearest(to);
        if (start == null || target == null) {
            return route;
        }
        HashMap<POP, Float> dist = new HashMap<POP, Float>();
        HashMap<POP, POP> prev = new HashMap<POP, POP>();
        HashSet<POP> done = new HashSet<POP>();
        dist.put(start, 0f);
        POP cur = start;
        while (cur != null && cur != target) {
            done.add(cur);
            for (POP next : links.get(cur)) {
                float d = dist.get(cur) + distance(cur, next);
                if (!done.contains(next) && (!dist.containsKey(next) || d < dist.get(next))) {
                    dist.put(next, d);
                    prev.put(next, cur);
                }
            }
            cur = null;
            for (Map.Entry<POP, Float> e : dist.entrySet()) {
                if (!done.contains(e.getKey()) && (cur == null || e.getValue() < dist.get(cur))) {
                    cur = e.getKey();
                }
            }
        }
        // Walked back from the target, so the list runs from the target to the start.
        for (POP p = cur; p != null; p = prev.get(p)) {
            route.vertices.add(p);
        }
        return route;
    }

    private POP nearest(Point2D p) {
        POP best = null;
        for (POP pop : links.keySet()) {
            if (pop.getFloorId() == p.getFloorId() && (best == null || distance(pop, p) < distance(best, p))) {
                best = pop;
            }
        }
        return best;
    }

    private static float distance(Point2D a, Point2D b) {
        return (float) Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /** A route's points, from the target back to the start. */
    public static final class SingleRoute {
        private final List<Point2D> vertices = new ArrayList<Point2D>();

        public List<Point2D> getVertices() {
            return vertices;
        }
    }
}
