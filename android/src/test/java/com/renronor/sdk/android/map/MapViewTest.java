/*
 * Robolectric tests that drive a MapView through MapHost and check what a user and a listener see.
 * Each test points the static data and logo URLs at the stub server folder, starts a host, and
 * registers one Recorder as load, click, camera and error listener, so every callback lands in
 * order in the shared events list. Most tests then load mall 1, draw frames with host.frames, and
 * assert on widgets, on scene state reached through IndoorNavMap's fields, and on the recorded
 * events. The class-wide GpuStandIn shadow lets tap tests choose which pick colour the read-back
 * returns.
 */
package com.renronor.sdk.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renronor.model.map.Shop;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.render.FloorLayer;
import com.renronor.sdk.android.render.GlSurface;
import com.renronor.sdk.android.render.MapScene;
import com.renronor.sdk.android.render.ShopMarker;
import com.renronor.sdk.android.render.ShopShapeRenderer;
import com.renronor.sdk.android.util.BuildingCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing GpuStandIn for the whole class makes every glReadPixels in these tests return
 * GpuStandIn.pickPixel; that field is static, so a value set in one test stays until another test
 * sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuStandIn.class)
public class MapViewTest {
    /**
     * JUnit builds a new test instance per test, so this list starts empty in each test; tests
     * that only want later events clear it first.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each callback becomes one string; onError keeps the whole stack trace text, which
     * errorsReachTheErrorListener splits on newlines.
     */
    private final class Recorder implements Map.OnMapLoadListener, Map.OnMapClickListener, Map.OnCameraChangeListener, Map.OnErrorListener {
        public void onStartLoading() {
            events.add("onStartLoading");
        }

        public void onLoaded() {
            events.add("onLoaded");
        }

        public void onClickPoi(int poiId, int groupId, int floorLevel) {
            events.add("onClickPoi " + poiId + " " + groupId + " " + floorLevel);
        }

        public void onClickNothing() {
            events.add("onClickNothing");
        }

        public void onCameraChange() {
            events.add("onCameraChange");
        }

        public void onCameraChangeFinished() {
            events.add("onCameraChangeFinished");
        }

        public void onError(String stackTrace) {
            events.add("error " + stackTrace);
        }
    }

    /**
     * The URLs are static fields, so they are set before MapHost.start; the listeners are set
     * before any init call, otherwise onStartLoading would not be recorded.
     */
    private MapHost start() {
        BuildingCache.serverUrl = MapHost.SERVER;
        FloorLayer.logoBaseUrl = MapHost.SERVER;
        MapHost host = MapHost.start();
        Recorder recorder = new Recorder();
        host.map.setOnMapLoadListener(recorder);
        host.map.setOnMapClickListener(recorder);
        host.map.setOnCameraChangeListener(recorder);
        host.map.setOnErrorListener(recorder);
        return host;
    }

    /**
     * waitForLoad draws frames until the scene's engine exists (at most about 10 s), then two
     * more, so the floors and shops are built when this returns.
     */
    private MapHost loaded() throws InterruptedException {
        MapHost host = start();
        host.map.init(1);
        host.waitForLoad();
        return host;
    }

    /**
     * Throws ClassCastException if the view's drawable is not a BitmapDrawable; the bitmaps are
     * compared by identity to tell icons apart.
     */
    private static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** the MapView shows the GL view and its controls with their images; onPause/onResume reach the map. */
    @Test
    public void showsControlsAndForwardsLifecycle() throws Exception {
        MapHost host = loaded();
        MapView view = host.mapView;
        assertTrue(view.getChildAt(0) instanceof GlSurface);
        // The logo is taken as the MapView's last child.
        ImageView logo = (ImageView) view.getChildAt(view.getChildCount() - 1);
        // Each control must be shown and carry a bitmap at least one pixel wide.
        for (ImageView button : Arrays.asList(view.floorSwitchButton, view.dimensionButton, view.locateButton, view.navStartButton, logo)) {
            assertTrue(button.isShown());
            assertTrue(image(button).getWidth() > 0);
        }
        for (TextView label : Arrays.asList(view.floorLabel, view.locateLabel, view.navStartLabel)) {
            assertTrue(label.isShown());
        }
        // After mall 1 loads, the floor label names the starting floor.
        assertEquals("F1", view.floorLabel.getText().toString());
        assertEquals("我的位置", view.locateLabel.getText().toString());
        assertEquals("开始导航", view.navStartLabel.getText().toString());

        IndoorNavMap map = (IndoorNavMap) host.map;
        // A location plus one drawn frame registers map.compass with the sensor manager; onPause
        // must remove it and deactivate the location marker, and onResume must register it again.
        map.setLocation(new Location(11, 11, 1));
        host.frames(1);
        ShadowSensorManager sensors = shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE));
        assertTrue(sensors.hasListener(map.compass));
        view.onPause();
        assertFalse(sensors.hasListener(map.compass));
        assertFalse(map.locationMarker.active);
        view.onResume();
        assertTrue(sensors.hasListener(map.compass));
    }

    /** the 2D/3D button cycles the dimension mode and its icon; the my-location button starts updates, then toggles follow/observe. */
    @Test
    public void buttonsCycleModes() throws Exception {
        MapHost host = loaded();
        MapView view = host.mapView;
        IndoorNavMap map = (IndoorNavMap) host.map;
        // The icon before any click; the third click has to bring back this same Bitmap instance.
        Bitmap threeD = image(view.dimensionButton);
        List<Integer> modes = new ArrayList<>();
        List<Bitmap> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            view.dimensionButton.performClick();
            host.frames(1);
            modes.add(map.scene.viewState.displayMode);
            icons.add(image(view.dimensionButton));
        }
        // Three clicks give modes 3, 1 and 2, so the dimension button cycles through three modes
        // and its third icon is the one shown at the start.
        assertEquals(Arrays.asList(3, 1, 2), modes);
        assertSame(threeD, icons.get(2));
        assertNotSame(icons.get(0), icons.get(1));
        assertNotSame(threeD, icons.get(0));
        assertNotSame(threeD, icons.get(1));

        // Before a NavListener is set, a click only sets locateMode to 1.
        view.locateButton.performClick();
        assertEquals(1, map.scene.viewState.locateMode);
        final List<String> calls = new ArrayList<>();
        map.setNavListener(new Map.NavListener() {
            public void startUpdatingLocation() {
                calls.add("start");
            }

            public void stopUpdatingLocation() {
                calls.add("stop");
            }

            public void navigationInfoUpdate(NavigationInfo info) {
            }

            public float getMinFarDistanceFromRoute() {
                return 5;
            }

            public float getMaxNearDistanceToTarget() {
                return 2;
            }

            public void locationFarFromRoute(float distance) {
            }

            public void locationNearToTarget(float distance) {
            }
        });
        // Icon for mode 1, before any location has arrived.
        Bitmap once = image(view.locateButton);
        // With a listener set, the click calls startUpdatingLocation once and locateMode stays 1
        // until a location comes in.
        view.locateButton.performClick();
        host.frames(1);
        assertEquals(Arrays.asList("start"), calls);
        assertEquals(1, map.scene.viewState.locateMode);
        // The first location after that moves locateMode from 1 to 2.
        map.setLocation(new Location(11, 11, 1));
        host.frames(1);
        assertEquals(2, map.scene.viewState.locateMode);
        Bitmap follow = image(view.locateButton);
        // A click on the label acts like the button and moves mode 2 to 3.
        view.locateLabel.performClick();
        host.frames(1);
        assertEquals(3, map.scene.viewState.locateMode);
        Bitmap observe = image(view.locateButton);
        // Another click goes back from 3 to 2 and shows the same icon instance as before; the
        // three icons differ from each other.
        view.locateButton.performClick();
        host.frames(1);
        assertEquals(2, map.scene.viewState.locateMode);
        assertSame(follow, image(view.locateButton));
        assertNotSame(once, follow);
        assertNotSame(follow, observe);
        assertNotSame(once, observe);
    }

    /** init(1) loads the sample mall: onStartLoading then onLoaded, both floors, the shops, names, logo and PICON icon built. */
    @Test
    public void initLoadsSampleMall() throws Exception {
        MapHost host = loaded();
        // Exactly these two events, in this order, and no error entry.
        assertEquals(Arrays.asList("onStartLoading", "onLoaded"), events);
        MapScene scene = host.controller().scene;
        // Floor views come in level order: index 0 is level 1, index 1 is level 2; the map starts
        // on level 1.
        assertEquals(2, scene.getFloorViews().size());
        assertEquals(1, scene.getFloorViews().get(0).floor.getLevel());
        assertEquals(2, scene.getFloorViews().get(1).floor.getLevel());
        assertEquals(1, host.controller().viewState.currentFloor.floor.getLevel());
        Set<Integer> shapes = new TreeSet<>();
        ShopShapeRenderer coffee = null, books = null;
        for (ShopShapeRenderer shop : scene.shopShapes.values()) {
            shapes.add(shop.shop.getId());
            if (shop.shop.getId() == 101) coffee = shop;
            if (shop.shop.getId() == 102) books = shop;
        }
        // Shapes exist for shops 100 to 107 and 200 to 206; shops 108 and 207 get no shape but a
        // ShopMarker icon, checked below.
        assertEquals(new TreeSet<>(Arrays.asList(100, 101, 102, 103, 104, 105, 106, 107, 200, 201, 202, 203, 204, 205, 206)), shapes);
        // Shop 101 gets a name label and a logo, shop 102 a label but no logo.
        assertNotNull(coffee.labelNode);
        assertNotNull(books.labelNode);
        assertNotNull(coffee.logoNode);
        assertNull(books.logoNode);
        Set<Integer> icons = new TreeSet<>();
        for (java.util.Map.Entry<Object, ShopMarker> icon : scene.viewsByTarget.entrySet()) {
            icons.add(((Shop) icon.getKey()).getId());
        }
        assertEquals(new TreeSet<>(Arrays.asList(108, 207)), icons);
    }

    /** Mall data: a mall with an empty shop rule list and a void without a shape loads; a shop colour with an alpha byte is drawn as given. */
    @Test
    public void loadsVariantMallData() throws Exception {
        // Starts from the stub mall 1 JSON and changes it: an empty shopRule array, an eight-digit
        // colour for shop 102, and a shop 109 with no shape data.
        JsonObject mall = JsonParser.parseReader(new FileReader("stubs/mapserver/mall/1.json")).getAsJsonObject();
        mall.getAsJsonObject("viewRule").add("shopRule", new JsonArray());
        JsonObject shops = mall.getAsJsonObject("l").getAsJsonObject("10").getAsJsonObject("g");
        shops.getAsJsonObject("102").addProperty("color", "FF00A000");
        shops.add("109", JsonParser.parseString("{\"id\": 109, \"floorId\": 10, \"mallId\": 1, \"t\": 6, \"type\": 0, \"viewLevel\": 0}"));
        MapHost host = start();
        // Set after start, because start resets serverUrl to the stub folder; the new folder
        // serves the edited JSON as mall 7.
        BuildingCache.serverUrl = MapHost.serve(7, mall.toString());
        host.map.init(7);
        host.waitForLoad();
        assertEquals(Arrays.asList("onStartLoading", "onLoaded"), events);
        for (ShopShapeRenderer shop : host.controller().scene.shopShapes.values()) {
            if (shop.shop.getId() == 102) {
                // For "FF00A000" the leading FF byte becomes alpha 1 and the following 00, A0 and
                // 00 become red 0, green 160/255 and blue 0.
                assertArrayEquals(new float[]{0, 160 / 255f, 0, 1}, shop.colorUniform.floats, 1e-6f);
            }
        }
    }

    /** camera setters move the scene camera (scaled by the mall ratio) and switch floors; a drag fires the camera listener and moves it. */
    @Test
    public void cameraSettersAndDragMoveTheScene() throws Exception {
        MapHost host = loaded();
        com.renronor.sdk.android.render.Camera scene = host.controller().camera;
        Camera camera = host.map.getCamera();
        // Map coordinates are scene coordinates divided by 10 for this mall, so setX(30) gives
        // eyeX 300, setY(20) gives eyeZ 200 (map y is scene z), and setZoom(50) gives distance
        // 500, while the rotation is passed through unchanged.
        assertEquals(scene.eyeX / 10, camera.getX(), 1e-3);
        camera.setX(30);
        camera.setY(20);
        camera.setRotation(1);
        camera.setZoom(50);
        assertEquals(300, scene.eyeX, 1e-3);
        assertEquals(200, scene.eyeZ, 1e-3);
        assertEquals(1, scene.yaw, 1e-3);
        assertEquals(500, scene.distance, 1e-3);
        // The floor switch shows after one drawn frame: the camera eye rises to the new floor
        // layer's height and the label shows F2.
        camera.setFloorLevel(2);
        host.frames(1);
        FloorLayer current = host.controller().viewState.currentFloor;
        assertEquals(2, current.floor.getLevel());
        assertEquals(current.height, scene.eyeY, 1e-3);
        assertEquals("F2", host.floorLabel().getText().toString());

        // Cleared so that only the drag's events are checked.
        events.clear();
        float x = scene.eyeX, z = scene.eyeZ;
        // A 100-pixel drag to the right from (100, 200) in two move steps; it must open with
        // onCameraChange, close with onCameraChangeFinished and move the eye, and the camera
        // getters must still read eye / 10.
        host.drag(100, 200, 100, 0);
        assertEquals("onCameraChange", events.get(0));
        assertEquals("onCameraChangeFinished", events.get(events.size() - 1));
        assertTrue(scene.eyeX != x || scene.eyeZ != z);
        assertEquals(scene.eyeX / 10, camera.getX(), 1e-3);
        assertEquals(scene.eyeZ / 10, camera.getY(), 1e-3);
    }

    /** a tap on a shop or a shop icon fires onClickPoi(shop, mall, level); a tap on nothing onClickNothing. */
    @Test
    public void tapsReportShopOrNothing() throws Exception {
        MapHost host = loaded();
        events.clear();
        GpuStandIn.pickPixel = host.pickColorOf(102);
        host.tap(160, 200);
        MapScene scene = host.controller().scene;
        // Packs the marker's pick id like MapHost.pickColorOf: bits 16 to 23 as red, 8 to 15 as
        // green, 0 to 7 as blue, alpha 255; an id of 0x000102 gives {0, 1, 2, 255}.
        for (java.util.Map.Entry<Object, ShopMarker> icon : scene.viewsByTarget.entrySet()) {
            if (((Shop) icon.getKey()).getId() == 207) {
                int c = scene.pickRegistry.allocateId(ShopMarker.class, icon.getValue());
                GpuStandIn.pickPixel = new int[]{(c >> 16) & 255, (c >> 8) & 255, c & 255, 255};
            }
        }
        host.tap(100, 100);
        // An all-zero pixel matches no shape or marker, so this tap must report onClickNothing.
        GpuStandIn.pickPixel = new int[]{0, 0, 0, 0};
        host.tap(50, 50);
        // onClickPoi carries the shop id, 1, and the shop's floor level: 102 is on level 1, and
        // the icon of 207 on level 2.
        assertEquals(Arrays.asList("onClickPoi 102 1 1", "onClickPoi 207 1 2", "onClickNothing"), events);
    }

    /** addMarker puts the caller's view in the overlay at the marker's screen position; removeMarker/removeAllMarkers take views away, also one shown at the last frame. */
    @Test
    public void markersPlaceAndRemoveViews() throws Exception {
        MapHost host = loaded();
        // Centres the camera on (32, 11) on floor 1, where the first marker sits.
        host.map.getCamera().setX(32);
        host.map.getCamera().setY(11);
        final List<View> views = new ArrayList<>();
        Map.MarkerCallback callback = new Map.MarkerCallback() {
            public View getView(Marker marker) {
                TextView v = new TextView(host.activity);
                v.setText("Book Store");
                views.add(v);
                return v;
            }
        };
        // One marker at the screen centre, one 10 units east of it, and one at the same point on
        // floor 2.
        Marker center = new Marker(32, 11, 1), east = new Marker(42, 11, 1), upstairs = new Marker(32, 11, 2);
        host.map.addMarker(center, callback);
        host.map.addMarker(east, callback);
        host.map.addMarker(upstairs, callback);
        // Only two views are requested, so while floor 1 is shown the floor-2 marker gets no view.
        host.frames(3);
        assertEquals(2, views.size());
        // The marker overlay is the MapView's second child.
        FrameLayout overlay = (FrameLayout) host.mapView.getChildAt(1);
        FrameLayout.LayoutParams c = (FrameLayout.LayoutParams) views.get(0).getLayoutParams();
        FrameLayout.LayoutParams e = (FrameLayout.LayoutParams) views.get(1).getLayoutParams();
        assertSame(overlay, views.get(0).getParent());
        assertSame(overlay, views.get(1).getParent());
        assertEquals(View.VISIBLE, views.get(0).getVisibility());
        // The centre marker's view is centred horizontally (within 1 px) and its bottom edge lies
        // on the screen centre (within 3 px).
        assertEquals(host.surface.getWidth() / 2, c.leftMargin + views.get(0).getWidth() / 2, 1);
        assertEquals(host.surface.getHeight() / 2, c.topMargin + views.get(0).getHeight(), 3);
        assertTrue(e.leftMargin > c.leftMargin);

        // A removal takes effect on the next frame, when the view leaves the overlay; the other
        // view stays.
        host.map.removeMarker(center);
        host.frames(1);
        assertNull(views.get(0).getParent());
        assertSame(overlay, views.get(1).getParent());
        host.map.removeAllMarkers();
        host.frames(1);
        assertNull(views.get(1).getParent());
        assertEquals(0, overlay.getChildCount());

        // Adding the marker again calls the callback again and gives a third view; removing it
        // right after one frame must still take that view away.
        host.map.addMarker(center, callback);
        host.frames(1);
        assertSame(overlay, views.get(2).getParent());
        host.map.removeMarker(center);
        host.frames(1);
        assertNull(views.get(2).getParent());
    }

    /** calls before loading report "Mall not loaded yet." and return null; a missing floor level reports "Invalid FloorLevel"; traces start at the caller. */
    @Test
    public void errorsReachTheErrorListener() throws Exception {
        MapHost host = start();
        // Before the mall loads, getCamera and navigate return null and addMarker does nothing;
        // each of the three reports "Mall not loaded yet.".
        assertNull(host.map.getCamera());
        assertNull(host.map.navigate(new Location(11, 11, 1), new Location(42, 11, 2)));
        host.map.addMarker(new Marker(1, 1, 1), null);
        host.map.init(1);
        host.waitForLoad();
        // Level 9 does not exist in mall 1, so the floor switch and the marker each report
        // "Invalid FloorLevel: 9.".
        host.map.getCamera().setFloorLevel(9);
        host.map.addMarker(new Marker(1, 1, 9), null);
        host.frames(1);
        List<String> errors = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith("error ")) {
                // The first line holds the message ending in "stack:"; the second must name this
                // test method, so the reported trace starts at the caller.
                String[] lines = event.split("\n");
                assertTrue(event, lines[1].contains("MapViewTest.errorsReachTheErrorListener"));
                errors.add(lines[0]);
            }
        }
        assertEquals(Arrays.asList("error Mall not loaded yet. stack:", "error Mall not loaded yet. stack:", "error Mall not loaded yet. stack:",
                "error Invalid FloorLevel: 9. stack:", "error Invalid FloorLevel: 9. stack:"), errors);
        // The failed switch leaves the map on level 1 and the invalid marker is not stored; its
        // null callback is never called.
        assertEquals(1, host.controller().viewState.currentFloor.floor.getLevel());
        assertTrue(((IndoorNavMap) host.map).markerViews.isEmpty());
    }
}
