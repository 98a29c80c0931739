/*
 * Robolectric tests of Locator with IDSBeaconManager. They check that init ends in onReady or
 * onFail, and that scans fed to onBeaconsScanned are reported as locations or failures as locating
 * is started, stopped or destroyed. setUp clears Locator's static instance by reflection and
 * registers a listener that appends each event to events. scan reads events right after feeding
 * the beacons, so it relies on reports arriving synchronously, while init results are awaited with
 * waitFor.
 */
package com.renronor.sdk.android.locate;

import com.renronor.sdk.android.map.MapHost;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.util.BuildingCache;
import com.renronor.sdk.locator.IDSBeaconManager;
import com.renronor.sdk.model.IDSBeacon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocatorTest {
    private final List<Object> events = new ArrayList<>();
    private Locator locator;

    @Before
    public void setUp() throws Exception {
        // Without this reset, getInstance would return the locator left by an earlier test, with
        // its state.
        Field instance = Locator.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BuildingCache.serverUrl = MapHost.SERVER;
        locator = Locator.getInstance(RuntimeEnvironment.getApplication());
        locator.setListener(new Locator.Listener() {
            public void onReady() { events.add("ready"); }
            public void onFail() { events.add("fail"); }
            public void onLocatingSucceed(Location location) { events.add(location); }
            public void onLocatingFail() { events.add("locatingFail"); }
        });
    }

    /**
     * Pumps the main looper up to 500 times at 10 ms each; on timeout it returns quietly and the
     * caller's assertions fail instead.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private List<Object> scan(IDSBeacon... beacons) {
        events.clear();
        IDSBeaconManager.getInstance().onBeaconsScanned(Arrays.asList(beacons));
        return new ArrayList<>(events);
    }

    private static void assertLocation(float x, float y, int floor, List<Object> reported) {
        assertEquals(1, reported.size());
        Location location = (Location) reported.get(0);
        assertEquals(x, location.getX(), 0.01f);
        assertEquals(y, location.getY(), 0.01f);
        assertEquals(floor, location.getFloorLevel());
    }

    /** init reaches onReady; while locating, scans are reported as locations (y turned over) or failures; stop and onDestory end the reports; getInstance and init start them again. */
    @Test
    public void locatesFromBeaconsUntilStoppedOrDestroyed() throws Exception {
        assertFalse(locator.isReady());
        locator.init(1);
        waitFor("ready");
        assertEquals(Collections.singletonList("ready"), events);
        assertTrue(locator.isReady());

        locator.startLocating();
        // Equal signals give both beacons equal weight, so x is (10+30)/2 = 20, and y 30 is
        // reported as −30.
        assertLocation(20, -30, 1, scan(new IDSBeacon(10, 30, 1, -60), new IDSBeacon(30, 30, 1, -60)));
        // The weights 10^(−40/20) = 0.01 and 10^(−80/20) = 0.0001 give x = (0.1 + 0.003)/0.0101 ≈
        // 10.2, pulled towards the stronger beacon.
        assertLocation(10.2f, -30, 1, scan(new IDSBeacon(10, 30, 1, -40), new IDSBeacon(30, 30, 1, -80)));
        assertEquals(Collections.singletonList("locatingFail"), scan());
        // A lone beacon at the origin is reported as a failure, not as a location at (0, 0).
        assertEquals(Collections.singletonList("locatingFail"), scan(new IDSBeacon(0, 0, 1, -60)));

        locator.stopLocating();
        // While stopped, a scan produces no event, and starting again resumes without a new init.
        assertEquals(Collections.emptyList(), scan(new IDSBeacon(10, 30, 1, -60)));
        locator.startLocating();
        assertLocation(10, -30, 1, scan(new IDSBeacon(10, 30, 1, -60)));

        locator.onDestory();
        locator.startLocating();
        // After onDestory, startLocating alone reports nothing until a new init.
        assertEquals(Collections.emptyList(), scan(new IDSBeacon(10, 30, 1, -60)));

        Locator again = Locator.getInstance(RuntimeEnvironment.getApplication());
        again.init(1);
        waitFor("ready");
        again.startLocating();
        assertLocation(10, -30, 1, scan(new IDSBeacon(10, 30, 1, -60)));
    }

    /** Error paths: an unknown mall, or one the beacon service fails on, gives onFail and allows a retry; an init while one loads is ignored. */
    @Test
    public void initFailsForUnknownMallAndIgnoresInitWhileLoading() throws Exception {
        locator.init(999);
        waitFor("fail");
        assertEquals(Collections.singletonList("fail"), events);
        assertFalse(locator.isReady());

        events.clear();
        // This mall loads, but its floor map l is empty, so IDSBeaconManager answers
        // onInitializationFail.
        BuildingCache.serverUrl = MapHost.serve(8, "{\"id\": 8, \"nm\": \"No floors\", \"l\": {}}");
        locator.init(8);
        waitFor("fail");
        assertEquals(Collections.singletonList("fail"), events);
        assertFalse(locator.isReady());

        events.clear();
        BuildingCache.serverUrl = MapHost.SERVER;
        locator.init(1);
        // This init arrives while the first one is still loading and must be ignored.
        locator.init(1);
        waitFor("ready");
        // The extra rounds give a second onReady time to arrive, so the single-event check means
        // something.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("ready"), events);
        assertTrue(locator.isReady());
    }
}
