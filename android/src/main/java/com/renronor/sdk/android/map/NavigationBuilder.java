/*
 * Converts between SDK Locations (map units, floor level) and route Point2Ds (scaled by the mall
 * ratio, floor id). It also turns a computed route into a list of NavigationInfo steps. The
 * constructor builds a level-to-floor-id map from the mall's floors and takes the
 * floor-id-to-level map from the scene. buildNavigationInfos walks the route vertices in reverse,
 * merges nearly straight or short same-floor segments, and gives each remaining step a turn text
 * and a nearby-shop text.
 */
package com.renronor.sdk.android.map;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;
import com.renronor.model.map.POI;
import com.renronor.model.map.Point2D;
import com.renronor.model.map.Shop;
import com.renronor.model3d.ShopShape;
import com.renronor.nav.RouteManager;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.render.MapScene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NavigationBuilder {

    private Mall mall;
    private java.util.Map<Integer, Integer> floorIdToLevel;
    /**
     * Built from the mall's floors. If two floors share a level, the one iterated last wins.
     */
    private java.util.Map<Integer, Integer> levelToFloorId;

    public NavigationBuilder(MapScene mapScene) {
        mall = mapScene.getMall();
        floorIdToLevel = mapScene.getFloorIndexMap();
        levelToFloorId = new HashMap<Integer, Integer>();
        for(Floor floor : mall.getL().values()) {
            levelToFloorId.put(floor.getLevel(), floor.getId());
        }
    }

    /**
     * Multiplies by the mall ratio and is the inverse of toLocation. For example, with ratio 10, x
     * = 3.5 becomes 35.
     */
    public final Point2D toPoint2D(Location from) {
        float ratio = mall.getRatio();
        Point2D point2D = new Point2D();
        point2D.setX(from.getX() * ratio);
        point2D.setY(from.getY() * ratio);
        point2D.setFloorId(levelToFloorId.get(from.getFloorLevel()));
        return point2D;
    }

    /**
     * Divides by the ratio, so 35 with ratio 10 gives 3.5. The floor level is looked up by floor
     * id in the mall's floor map.
     */
    public final Location toLocation(Point2D from) {
        float ratio = mall.getRatio();
        Location location = new Location(from.getX() / ratio, from.getY() / ratio, mall.getL().get(from.getFloorId()).getLevel());
        return location;
    }

    /**
     * Reads the route's vertices last to first, so the first step starts at the last stored
     * vertex.
     */
    public final List<NavigationInfo> buildNavigationInfos(RouteManager.SingleRoute singleRoute) {
        List<NavigationInfo> navigationInfos = new ArrayList<NavigationInfo>();

        List<Point2D> reversedPoints = new ArrayList<Point2D>();
        for (int i = singleRoute.getVertices().size() - 1; i >= 0; --i) {
            Point2D point = singleRoute.getVertices().get(i);
            reversedPoints.add(point);
        }

        // A route of 0, 1 or 2 points yields no steps at all, not even an arrival step.
        if (reversedPoints.size() <= 2) {
            return new ArrayList<NavigationInfo>();
        }

        // iPoint trails i by one, so the middle point is i - 1 and the target is i. With 4 points,
        // i runs 2, 3, 4. The middles are 1, 2, 3 and the targets are 2, 3 and none. The last pass
        // is the arrival step.
        // poiFrom is the previous step's end (the route's start at first), so dropped steps are
        // merged into the next one.
        int iPoint = 1;
        Point2D poiFrom = reversedPoints.get(0);
        for(int i = 2; i<=reversedPoints.size(); ++i) {
            // skip & continue
            boolean skip = false;
            // Stays at MAX_VALUE when there is no next point on the same floor, at arrival or at a
            // floor change. Cast to float it becomes Infinity, which is what getTurn reports for
            // those steps.
            double angle = Double.MAX_VALUE;
            Point2D poiMiddle = reversedPoints.get(iPoint++);
            Point2D poiTo = i == reversedPoints.size() ? null : reversedPoints.get(i);

            if (poiTo == null || poiMiddle.getFloorId() != poiTo.getFloorId()) {
            } else {
                angle = 0;
                // The middle point is the first point on a new floor. The step is kept with angle
                // 0, so a step always ends where a floor is reached.
                if (poiFrom.getFloorId() != poiMiddle.getFloorId()) {
                    skip = false;
                } else {
                    // All three points are on one floor. The step is merged into the next one if
                    // the turn is under 0.5 rad or the step is shorter than 2 map units. For
                    // example, with ratio 10, a raw gap of 15 gives 1.5, so the step is merged.
                    angle = getAngle(poiFrom, poiMiddle, poiTo);
                    if (Math.abs(angle) < 0.5) {
                        skip = true;
                    }
                    float distance = (float) Math.hypot(poiFrom.getX() - poiMiddle.getX(),
                            poiFrom.getY() - poiMiddle.getY()) / mall.getRatio();
                    if (distance < 2) {
                        skip = true;
                    }
                }
            }
            if (skip) {
                // nop
            } else {
                // The length is measured in Location units, the same scale as the 2-unit merge
                // limit. poiFrom moves forward only when a step is kept.
                Location from = toLocation(poiFrom);
                Location to = toLocation(poiMiddle);
                float distance = (float) Math.hypot(from.getX() - to.getX(), from.getY() - to.getY());
                String turnDescription = getTurnDescription(poiMiddle, poiTo, angle);
                String locationDescription = getLocationDescription(poiMiddle.getX(), poiMiddle.getY(), poiMiddle.getFloorId());
                NavigationInfo info = new NavigationInfo(from, to, (float) angle, turnDescription, locationDescription, distance);
                navigationInfos.add(info);
                poiFrom = poiMiddle;
            }
        }
        return navigationInfos;
    }

    // Signed turn angle at middle, normalized to (-PI, PI]
    private double getAngle(Point2D from, Point2D middle, Point2D to) {
        float dx1 = middle.getX() - from.getX();
        float dy1 = middle.getY() - from.getY();
        float dx2 = to.getX() - middle.getX();
        float dy2 = to.getY() - middle.getY();
        double angleIn = Math.atan2(dy1, dx1);
        double angleOut = Math.atan2(dy2, dx2);
        double angle = (angleOut - angleIn) % (Math.PI * 2);
        if (angle < 0) {
            angle += Math.PI * 2;
        }
        if (angle > Math.PI) {
            angle -= Math.PI * 2;
        }
        return angle;
    }

    /**
     * A floor change is checked before the angle. Levels come from the scene map, and an unknown
     * floor id becomes −1. A difference of one level gives a plain down or up text; larger
     * differences name the target floor. The angle bands are in radians: (−0.5, 0.5) is forward,
     * (0.5, 2.6) is right and (−2.6, −0.5) is left. Anything else, including exactly ±0.5 and
     * MAX_VALUE, is back.
     */
    private String getTurnDescription(Point2D middle, Point2D to, double angle) {
        if (to == null) {
            return "到达";
        }
        Integer middleLevel = floorIdToLevel.get(middle.getFloorId());
        Integer toLevel = floorIdToLevel.get(to.getFloorId());
        int levelFrom = middleLevel != null ? middleLevel : -1;
        int levelTo = toLevel != null ? toLevel : -1;
        if (levelFrom != levelTo) {
            if (levelFrom - levelTo == 1) {
                return "下楼";
            }
            if (levelFrom - levelTo == -1) {
                return "上楼";
            }
            if (levelFrom > levelTo) {
                return String.format("下%s", mall.getL().get(to.getFloorId()).getNm());
            }
            if (levelFrom < levelTo) {
                return String.format("上%s", mall.getL().get(to.getFloorId()).getNm());
            }
        }
        if (-0.5 < angle && angle < 0.5) {
            return "向前";
        }
        if (0.5 < angle && angle < 2.6) {
            return "向右";
        }
        if (-2.6 < angle && angle < -0.5) {
            return "向左";
        }
        return "向后";
    }

    /**
     * Picks the nearest POI on the floor whose shop exists and has view level 0, measured in
     * Point2D units. It returns that shop's name with an inside or nearby suffix, depending on
     * whether the point lies in the shop's polygon. It returns "" when no POI qualifies.
     */
    private String getLocationDescription(float x, float y, int floorId) {
        Floor floor = mall.getL().get(floorId);
        Shop selectedShop = null;
        float distMin = Float.MAX_VALUE;
        POI minPoi = null;
        for(POI xPoi : floor.getPois().values()) {
            Shop shop = floor.getG().get(xPoi.getShopId());

            if (shop == null || shop.getViewLevel() != 0)
                continue;
            double distance = Math.hypot(x - xPoi.getX(), y - xPoi.getY());
            if (distance < distMin) {
                distMin = (float) distance;
                minPoi = xPoi;
                selectedShop = shop;
            }
        }
        if (minPoi != null) {
            ShopShape ss = new ShopShape(selectedShop);
            boolean pointInPoly = ss.pointInside(x, y);
            return pointInPoly ? selectedShop.getNm() + "店内" : selectedShop.getNm() + "附近";
        } else {
            return "";
        }
    }
}
