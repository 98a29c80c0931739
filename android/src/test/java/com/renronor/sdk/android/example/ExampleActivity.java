/*
 * Sets up the example screen: points mall loading and shop logos at the local sample folder, puts
 * a MapView on screen, registers listeners on its Map that print each event through show, then
 * calls map.init(1) and locator.init(1). When the map reports onLoaded, onMapReady runs on the UI
 * thread to read the camera, convert a point to longitude and latitude and back, add a marker and
 * print a route. Locating starts and stops only when the map's nav listener asks, and each fix
 * goes back to the map.
 */
package com.renronor.sdk.android.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renronor.sdk.android.locate.Locator;
import com.renronor.sdk.android.map.Camera;
import com.renronor.sdk.android.map.Map;
import com.renronor.sdk.android.map.MapView;
import com.renronor.sdk.android.map.Marker;
import com.renronor.sdk.android.map.NavigationInfo;
import com.renronor.sdk.android.model.LngLat;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.render.FloorLayer;
import com.renronor.sdk.android.util.BuildingCache;

import java.io.File;
import java.util.List;

/**
 * The example app: a MapView on the sample mall, with the public API used as an app uses it.
 * Everything the app is told is printed, a line each.
 */
public class ExampleActivity extends Activity {
    /**
     * Public so that ExampleRunner can read the map view, map, locator and marker view straight
     * from the Activity.
     */
    public MapView mapView;
    public Map map;
    public Locator locator;
    /**
     * Null until the map asks the marker callback in onMapReady for a view; ExampleRunner reads
     * its layout params to find where the marker was placed.
     */
    public TextView markerView;

    /**
     * The "app:" prefix sets the app's callbacks apart from ExampleRunner's "host:" lines in the
     * shared output.
     */
    static void show(String line) {
        System.out.println("app: " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map data server and the shop logos: here the stand-in folder.
        String server = new File("stubs/mapserver").toURI().toString();
        // Set before map.init below, since BuildingCache.fetch builds each request from serverUrl
        // when it runs; File.toURI ends an existing folder's URL with '/', so "mall/" plus the id
        // can be appended directly.
        BuildingCache.serverUrl = server;
        FloorLayer.logoBaseUrl = server;

        mapView = new MapView(this);
        setContentView(mapView);
        map = mapView.getMap();
        map.setOnErrorListener(new Map.OnErrorListener() {
            @Override
            public void onError(String stackTrace) {
                // Only the text before the " stack:" marker is printed, which leaves the stack
                // trace out of the line.
                show("error: " + stackTrace.substring(0, stackTrace.indexOf(" stack:")));
            }
        });
        map.setOnMapLoadListener(new Map.OnMapLoadListener() {
            @Override
            public void onStartLoading() {
                show("onStartLoading");
            }

            @Override
            public void onLoaded() {
                show("onLoaded");
                // runOnUiThread runs onMapReady at once when called on the UI thread and otherwise
                // queues it there, where the marker's TextView is created.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMapReady();
                    }
                });
            }
        });
        map.setOnMapClickListener(new Map.OnMapClickListener() {
            @Override
            public void onClickPoi(int poiId, int groupId, int floorLevel) {
                show("onClickPoi poiId=" + poiId + " groupId=" + groupId + " floorLevel=" + floorLevel);
            }

            @Override
            public void onClickNothing() {
                show("onClickNothing");
            }
        });
        map.setOnCameraChangeListener(new Map.OnCameraChangeListener() {
            @Override
            public void onCameraChange() {
                Camera c = map.getCamera();
                show(String.format("onCameraChange x=%.1f y=%.1f floorLevel=%d", c.getX(), c.getY(), c.getFloorLevel()));
            }

            @Override
            public void onCameraChangeFinished() {
                show("onCameraChangeFinished");
            }
        });
        map.setNavListener(new Map.NavListener() {
            @Override
            public void startUpdatingLocation() {
                show("startUpdatingLocation");
                // Reads the locator field when called, and that field is set only further down in
                // onCreate, so the map must not ask for locating before then.
                locator.startLocating();
            }

            @Override
            public void stopUpdatingLocation() {
                locator.stopLocating();
            }

            @Override
            public void navigationInfoUpdate(NavigationInfo info) {
                show("navigationInfoUpdate " + info);
            }

            @Override
            public float getMinFarDistanceFromRoute() {
                return 5;
            }

            @Override
            public float getMaxNearDistanceToTarget() {
                return 2;
            }

            @Override
            public void locationFarFromRoute(float distance) {
                show("locationFarFromRoute " + distance);
            }

            @Override
            public void locationNearToTarget(float distance) {
                show("locationNearToTarget " + distance);
            }
        });
        map.getCamera();
        // Every map listener is set before init(1), so no callback from the load can go unheard.
        map.init(1);

        locator = Locator.getInstance(this);
        locator.setListener(new Locator.Listener() {
            @Override
            public void onReady() {
                show("locator onReady, isReady=" + locator.isReady());
            }

            @Override
            public void onFail() {
                show("locator onFail");
            }

            @Override
            public void onLocatingSucceed(Location location) {
                show("onLocatingSucceed " + location);
                // Each fix goes back to the map, closing the loop that startUpdatingLocation
                // opened.
                map.setLocation(location);
            }

            @Override
            public void onLocatingFail() {
                show("onLocatingFail");
            }
        });
        locator.init(1);
    }

    /** Once the mall is loaded: the camera, a marker, and a route from the Coffee House (F1) to the Cinema (F2). */
    void onMapReady() {
        Camera camera = map.getCamera();
        show(String.format("camera x=%.1f y=%.1f floorLevel=%d rotation=%.2f zoom=%.1f", camera.getX(), camera.getY(), camera.getFloorLevel(), camera.getRotation(), camera.getZoom()));
        LngLat lngLat = map.convertToLngLat(new Location(11, 11, 1));
        show(String.format("Coffee House at lng=%.6f lat=%.6f, back to %s", lngLat.lng, lngLat.lat, map.convertToLocation(lngLat)));
        // The view returned here is kept in markerView so the runner can read where the map placed
        // it.
        map.addMarker(new Marker(32, 11, 1), new Map.MarkerCallback() {
            @Override
            public View getView(Marker marker) {
                markerView = new TextView(ExampleActivity.this);
                markerView.setText("Book Store");
                return markerView;
            }
        });
        // Location(11, 11, 1) and Location(42, 11, 2) are the two shops named in the method
        // comment; each returned step is printed with its turn, place, length and ends.
        List<NavigationInfo> steps = map.navigate(new Location(11, 11, 1), new Location(42, 11, 2));
        show("route Coffee House (F1) -> Cinema (F2), " + steps.size() + " steps:");
        for (NavigationInfo step : steps) {
            show(String.format("  %s %s, %.1f m, from %s to %s", step.getTurnDescription(), step.getLocationDescription(), step.getLength(), step.getFrom(), step.getTo()));
        }
        map.getCamera().setFloorLevel(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The MapView is paused before super.onPause, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The locator is shut down before super.onDestroy; ExampleRunner reaches this through
        // controller.destroy().
        locator.onDestory();
        super.onDestroy();
    }
}
