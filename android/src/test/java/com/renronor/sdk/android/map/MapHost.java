package com.renronor.sdk.android.map;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renronor.sdk.android.render.GlSurface;
import com.renronor.sdk.android.render.MapController;
import com.renronor.sdk.android.render.ShopShapeRenderer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a MapView under Robolectric, which never calls a GLSurfaceView's
 * renderer: the GL thread's calls (surface created, changed, one draw per frame), the main looper
 * between frames, touch, and the compass sensors.
 */
public final class MapHost {
    /** The map data server stand-in, as a file: URL. */
    public static final String SERVER = new File("stubs/mapserver").toURI().toString();

    public final Activity activity;
    public final MapView mapView;
    public final Map map;
    public final GlSurface surface;

    /** A map data server in a new folder, serving the given mall JSON as mall id; its file: URL. */
    public static String serve(int id, String json) throws IOException {
        File server = Files.createTempDirectory("mapserver").toFile();
        new File(server, "mall").mkdir();
        Files.write(new File(server, "mall/" + id + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        return server.toURI().toString();
    }

    public MapHost(Activity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
        this.map = mapView.getMap();
        this.surface = (GlSurface) mapView.getChildAt(0);
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
    }

    /** A plain Activity showing a new MapView. */
    public static MapHost start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity);
        activity.setContentView(mapView);
        ShadowLooper.idleMainLooper();
        return new MapHost(activity, mapView);
    }

    /** Draws frames until the mall given to init has loaded (at most 10 s), then two more. */
    public void waitForLoad() throws InterruptedException {
        IndoorNavMap indoor = (IndoorNavMap) map;
        for (int i = 0; i < 500 && (indoor.scene == null || indoor.scene.getEngine() == null); i++) {
            frames(1);
            Thread.sleep(20);
        }
        frames(2);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            surface.onDrawFrame(null);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The controls MapControls put on screen. */
    public android.widget.TextView floorLabel() {
        return mapView.floorLabel;
    }

    public android.widget.ImageView locateButton() {
        return mapView.locateButton;
    }

    public MapController controller() {
        return ((IndoorNavMap) map).scene;
    }

    /** The pick colour the GPU draws for this shop in the pick pass, as {r, g, b, a}. */
    public int[] pickColorOf(int shopId) {
        for (ShopShapeRenderer shop : controller().scene.shopShapes.values()) {
            if (shop.shop.getId() == shopId) {
                int c = controller().scene.pickRegistry.allocateId(ShopShapeRenderer.class, shop);
                return new int[]{(c >> 16) & 255, (c >> 8) & 255, c & 255, 255};
            }
        }
        throw new IllegalArgumentException("no shop " + shopId);
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    public void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        frames(2);
    }

    /** One compass reading: gravity straight down and the given magnetic field (device axes). */
    public void compass(float magneticX, float magneticY, float magneticZ) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{magneticX, magneticY, magneticZ}).build());
        frames(2);
    }
}
