/*
 * Runs ExampleActivity under Robolectric as one test and plays the host's part in a fixed order:
 * wait for the map, switch floors, drag, tap the marker, press the my-location button around a
 * beacon scan, feed one compass reading, send an empty scan, then pause, stop and destroy the
 * Activity. MapHost steps the frames and delivers the input, and each step is printed as a "host:"
 * line beside the app's "app:" lines.
 */
package com.renronor.sdk.android.example;

import android.widget.FrameLayout;

import com.renronor.sdk.android.map.GpuStandIn;
import com.renronor.sdk.android.map.MapHost;
import com.renronor.sdk.model.IDSBeacon;
import com.renronor.sdk.locator.IDSBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Runs the example app under Robolectric and does the host's part: the Activity lifecycle, the GL
 * thread's renderer calls, one tap, one drag, one compass reading and one beacon scan. Lines
 * starting "app:" are what the app is told; "host:" lines are what the host did or shows.
 * Run: mvn -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpuStandIn.class)
public class ExampleRunner {
    static void host(String line) {
        System.out.println("host: " + line);
    }

    @Test
    public void run() throws Exception {
        host("start the Activity");
        // setup() runs create, start and resume, so map.init and locator.init have already been
        // called here.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity app = controller.get();
        MapHost host = new MapHost(app, app.mapView);
        // The marker view exists only after onMapReady, so reading markerView below depends on
        // this wait.
        host.waitForLoad();
        // Up to 100 rounds of one frame and 20 ms each, about two seconds, waiting for the
        // locator; the run goes on even if it never becomes ready.
        for (int i = 0; i < 100 && !app.locator.isReady(); i++) {
            host.frames(1);
            Thread.sleep(20);
        }
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) app.markerView.getLayoutParams();
        host("marker view \"" + app.markerView.getText() + "\" placed at " + at.leftMargin + "," + at.topMargin + " px");

        host("switch to floor 2 through the camera");
        app.map.getCamera().setFloorLevel(2);
        host.frames(1);
        host("floor label shows " + host.floorLabel().getText());
        app.map.getCamera().setFloorLevel(1);
        host.frames(1);

        host("drag the map 100 px to the right");
        host.drag(100, 200, 100, 0);

        host("tap on the marker; the GPU drew the Book Store's pick colour there");
        // The tap below lands at the marker view's top-left corner, where pickPixel makes the map
        // read back the Book Store's pick colour.
        GpuStandIn.pickPixel = host.pickColorOf(102);
        host.tap(at.leftMargin, at.topMargin);

        host("press the my-location button");
        host.locateButton().performClick();
        host("the Bluetooth radio sees three beacons near the Fashion Hub door on floor 1");
        IDSBeaconManager.getInstance().onBeaconsScanned(Arrays.asList(
                new IDSBeacon(50, -20, 1, -60), new IDSBeacon(56, -20, 1, -60), new IDSBeacon(53, -26, 1, -66)));
        host.frames(2);
        host("press the my-location button again (observe: the map turns with the phone)");
        host.locateButton().performClick();
        // A button press or scan is followed by two frames before the camera rotation is read.
        host.frames(2);
        host(String.format("one compass reading, the phone pointing east; map rotation %.2f", app.map.getCamera().getRotation()));
        host.compass(-30, 0, -40);
        host(String.format("map rotation now %.2f", app.map.getCamera().getRotation()));
        host("no beacons seen");
        IDSBeaconManager.getInstance().onBeaconsScanned(Arrays.<IDSBeacon>asList());
        // pause, stop and destroy reach onPause and onDestroy, which pause the MapView and shut
        // down the locator.
        controller.pause().stop().destroy();
        host("Activity destroyed");
    }
}
