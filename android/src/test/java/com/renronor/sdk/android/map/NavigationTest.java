/*
 * Robolectric tests of coordinate conversion, the my-location marker and routing on sample mall 1.
 * The @Before method loads the mall and installs a NavListener that only records into fields: step
 * updates, near and far distances, and how often location updates were started. Tests call
 * IndoorNavMap methods, draw frames where rendering state matters, and check the returned
 * NavigationInfo steps against these records and the error list. Only the start-navigation test
 * installs GpuStandIn, to pick a shop by tap.
 */
package com.renronor.sdk.android.map;

import com.renronor.sdk.android.model.LngLat;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.render.FloorLayer;
import com.renronor.sdk.android.render.RenderNode;
import com.renronor.sdk.android.util.BuildingCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MapHost host;
    private IndoorNavMap map;
    private final List<String> errors = new ArrayList<>();
    /**
     * Every NavigationInfo passed to navigationInfoUpdate, in order.
     */
    private final List<NavigationInfo> updates = new ArrayList<>();
    /**
     * Distances passed to locationNearToTarget, and below those passed to locationFarFromRoute.
     */
    private final List<Float> near = new ArrayList<>();
    private final List<Float> far = new ArrayList<>();
    /**
     * Counts startUpdatingLocation calls.
     */
    private int locatingStarted;

    @Before
    public void loadSampleMall() throws InterruptedException {
        BuildingCache.serverUrl = MapHost.SERVER;
        FloorLayer.logoBaseUrl = MapHost.SERVER;
        host = MapHost.start();
        map = (IndoorNavMap) host.map;
        // The method reference makes the list itself the OnErrorListener.
        map.setOnErrorListener(errors::add);
        map.setNavListener(new Map.NavListener() {
            public void startUpdatingLocation() {
                locatingStarted++;
            }

            public void stopUpdatingLocation() {
            }

            public void navigationInfoUpdate(NavigationInfo info) {
                updates.add(info);
            }

            // A location counts as far from the route beyond 5 units and as near the target within
            // 2 units.
            public float getMinFarDistanceFromRoute() {
                return 5;
            }

            public float getMaxNearDistanceToTarget() {
                return 2;
            }

            public void locationFarFromRoute(float distance) {
                far.add(distance);
            }

            public void locationNearToTarget(float distance) {
                near.add(distance);
            }
        });
        map.init(1);
        host.waitForLoad();
        map.getCamera();
    }

    /** lng/lat and Location convert into each other; the mall's lng/lat is the ground floor outline's centre. */
    @Test
    public void convertsBetweenLngLatAndLocation() {
        // The mall's lng/lat, the centre of the ground floor outline, maps to (40, 25) on floor 1.
        assertAt(map.convertToLocation(new LngLat(121.4737, 31.2304)), 40, 25, 1);
        LngLat p = new LngLat(121.4741, 31.2301);
        // A round trip must come back within 9e-8 degrees.
        LngLat back = map.convertToLngLat(map.convertToLocation(p));
        assertEquals(p.lng, back.lng, 9e-8);
        assertEquals(p.lat, back.lat, 9e-8);
        // 10 / 111319.49 degrees of latitude is 10 metres north, and the result lies 10 units from
        // (40, 25), so a unit is one metre.
        Location tenMetresNorth = map.convertToLocation(new LngLat(121.4737, 31.2304 + 10 / 111319.49));
        assertEquals(10, Math.hypot(tenMetresNorth.getX() - 40, tenMetresNorth.getY() - 25), 0.01);
    }

    /** the marker shows on its floor, follow mode keeps the camera on it, observe mode turns with the compass, hiding clears it. */
    @Test
    public void myLocationMarkerFollowsTurnsAndHides() {
        // A location on floor 2 while floor 1 is shown activates the marker but hides its icon,
        // and the camera stays on floor 1.
        map.setLocation(new Location(53, 25, 2));
        host.frames(2);
        RenderNode icon = map.locationMarker.renderPasses.get(0);
        assertTrue(map.locationMarker.active);
        assertFalse(icon.visible);
        assertEquals(1, map.getCamera().getFloorLevel());

        // In follow mode a new location moves the camera to its floor and centres it on (53, 25),
        // and the icon shows.
        host.locateButton().performClick();
        assertEquals(1, locatingStarted);
        map.setLocation(new Location(53, 25, 2));
        host.frames(2);
        Camera camera = map.getCamera();
        assertEquals(2, camera.getFloorLevel());
        assertEquals("F2", host.floorLabel().getText().toString());
        assertEquals(53, camera.getX(), 1e-3);
        assertEquals(25, camera.getY(), 1e-3);
        assertTrue(icon.visible);

        // Gravity straight down with a field of (-30, 0, -40) turns the camera to π / 2; after the
        // next click switches mode the rotation is π − 0.25.
        host.compass(-30, 0, -40);
        assertEquals(Math.PI / 2, camera.getRotation(), 1e-3);
        host.locateButton().performClick();
        host.frames(2);
        assertEquals(Math.PI - 0.25, camera.getRotation(), 1e-3);

        // After hideLocation there is no location, so navigateTo returns null; setLocation(null)
        // deactivates the marker like hideLocation, and none of this reports an error.
        map.hideLocation();
        assertFalse(map.locationMarker.active);
        assertNull(map.navigateTo(new Location(32, 11, 1)));
        map.setLocation(new Location(53, 25, 1));
        assertTrue(map.locationMarker.active);
        map.setLocation(null);
        assertFalse(map.locationMarker.active);
        assertTrue(errors.isEmpty());
    }

    /** steps chain along the route over floors, turn texts follow the geometry, lengths add up; a missing floor level is an error. */
    @Test
    public void navigateGivesStepsAlongTheRoute() {
        // Start and end snap onto the route: (11, 11) becomes (11, 20) and the last step ends at
        // (64, 30); three steps total 63 units.
        List<NavigationInfo> sameFloor = map.navigate(new Location(11, 11, 1), new Location(64, 39, 1));
        assertSteps(sameFloor, 63, "向左", "向右", "到达");
        assertAt(sameFloor.get(0).getFrom(), 11, 20, 1);
        assertAt(sameFloor.get(1).getTo(), 64, 25, 1);
        assertAt(sameFloor.get(2).getTo(), 64, 30, 1);

        // Going up, the stair step runs from (58, 25) on floor 1 to (50, 25) on floor 2; as
        // lengths are planar it counts 8 units, and the five steps total 73.
        List<NavigationInfo> up = map.navigate(new Location(11, 11, 1), new Location(42, 11, 2));
        assertSteps(up, 73, "向左", "上楼", "向前", "向右", "到达");
        assertAt(up.get(1).getTo(), 58, 25, 1);
        assertAt(up.get(2).getTo(), 50, 25, 2);
        assertAt(up.get(4).getTo(), 42, 20, 2);

        // The reverse route has the same length, with the stair step turned into "下楼".
        List<NavigationInfo> down = map.navigate(new Location(42, 11, 2), new Location(11, 11, 1));
        assertSteps(down, 73, "向左", "下楼", "向前", "向右", "到达");
        assertAt(down.get(2).getTo(), 58, 25, 1);
        assertAt(down.get(4).getTo(), 11, 20, 1);

        // Floor level 3 does not exist: null and exactly one error.
        assertNull(map.navigate(new Location(11, 11, 1), new Location(42, 11, 3)));
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("Invalid FloorLevel: 3."));
    }

    /** navigateTo routes from the last location; later locations report their step, near (within the near distance of the route) or far from it. */
    @Test
    public void navigateToReportsProgressOfLaterLocations() {
        // No location yet, so null, and this reports no error: errors.get(0) further down is the
        // floor-3 one.
        assertNull(map.navigateTo(new Location(64, 39, 1)));
        map.setLocation(new Location(12, 27, 1));
        // The route starts from the last location, (12, 27) snapped to (11, 25).
        List<NavigationInfo> steps = map.navigateTo(new Location(64, 39, 1));
        assertAt(steps.get(0).getFrom(), 11, 25, 1);
        assertEquals(Arrays.asList("向右", "到达"), turns(steps));
        host.frames(1);

        // (64, 29) lies on the last step, so the arrival step is reported and near fires once with
        // a distance under 2.
        map.setLocation(new Location(64, 29, 1));
        assertSame(steps.get(1), updates.get(updates.size() - 1));
        assertEquals(1, near.size());
        assertTrue(near.get(0) < 2);
        // The route runs along y = 25 on floor 1, so (30, 45) is 20 units off, more than the far
        // limit of 5.
        map.setLocation(new Location(30, 45, 1));
        assertEquals(Arrays.asList(20f), far);
        // A location on a floor the route does not touch is reported far with Float.MAX_VALUE.
        map.setLocation(new Location(30, 25, 2));
        assertEquals(Float.MAX_VALUE, far.get(1), 0);

        assertNull(map.navigateTo(new Location(42, 11, 3)));
        assertTrue(errors.get(0), errors.get(0).startsWith("Invalid FloorLevel: 3."));
    }

    /** the start-navigation button routes from the location to the tapped shop; cancelNavigation clears the route drawn, also one not drawn yet. */
    @Test
    @Config(shadows = GpuStandIn.class)
    public void navStartButtonRoutesToSelectedShopAndCancelClears() {
        // With no shop selected, the button draws no route.
        map.setLocation(new Location(11, 25, 1));
        host.mapView.navStartButton.performClick();
        host.frames(1);
        assertEquals(0, routeArrows());

        GpuStandIn.pickPixel = host.pickColorOf(102);
        host.tap(100, 100);
        host.mapView.navStartButton.performClick();
        host.frames(1);
        assertTrue(routeArrows() > 0);
        // (32, 21) is at the end of that route: the arrival step ends at (32, 20).
        map.setLocation(new Location(32, 21, 1));
        NavigationInfo arrival = updates.get(updates.size() - 1);
        assertEquals("到达", arrival.getTurnDescription());
        assertAt(arrival.getTo(), 32, 20, 1);

        // After cancelling, one frame removes the arrows and later locations send no update.
        map.cancelNavigation();
        host.frames(1);
        assertEquals(0, routeArrows());
        updates.clear();
        map.setLocation(new Location(32, 21, 1));
        assertTrue(updates.isEmpty());

        // Cancelled before any frame drew this route, it must still leave no arrows and send no
        // updates.
        map.navigateTo(new Location(42, 11, 2));
        map.cancelNavigation();
        host.frames(1);
        assertEquals(0, routeArrows());
        map.setLocation(new Location(32, 21, 1));
        assertTrue(updates.isEmpty());
    }

    /**
     * Counts render passes of the flat, up and down route nodes over all floors; 0 means no route
     * is drawn.
     */
    private int routeArrows() {
        int count = 0;
        for (FloorLayer layer : host.controller().scene.getFloorViews()) {
            count += layer.routeFlatNode.renderPasses.size() + layer.routeUpNode.renderPasses.size() + layer.routeDownNode.renderPasses.size();
        }
        return count;
    }

    private static List<String> turns(List<NavigationInfo> steps) {
        List<String> turns = new ArrayList<>();
        for (NavigationInfo step : steps) {
            turns.add(step.getTurnDescription());
        }
        return turns;
    }

    /**
     * Checks each step's length against the planar distance from start to end, that each step
     * starts where the one before ended, and that the lengths add up to routeLength within 1e-3;
     * for example a last step from (64, 25) to (64, 30) counts 5.
     */
    private static void assertSteps(List<NavigationInfo> steps, float routeLength, String... turns) {
        assertEquals(Arrays.asList(turns), turns(steps));
        float sum = 0;
        for (int i = 0; i < steps.size(); i++) {
            NavigationInfo step = steps.get(i);
            Location from = step.getFrom(), to = step.getTo();
            assertEquals(Math.hypot(to.getX() - from.getX(), to.getY() - from.getY()), step.getLength(), 1e-3);
            if (i > 0) {
                Location before = steps.get(i - 1).getTo();
                assertAt(from, before.getX(), before.getY(), before.getFloorLevel());
            }
            sum += step.getLength();
        }
        assertEquals(routeLength, sum, 1e-3);
    }

    /**
     * Uses the location's text as the failure message; x and y are allowed 1e-3 off, the floor
     * level must match exactly.
     */
    private static void assertAt(Location location, float x, float y, int floorLevel) {
        String at = location.toString();
        assertEquals(at, x, location.getX(), 1e-3);
        assertEquals(at, y, location.getY(), 1e-3);
        assertEquals(at, floorLevel, location.getFloorLevel());
    }
}
