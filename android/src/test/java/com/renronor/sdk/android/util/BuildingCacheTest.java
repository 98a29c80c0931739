/*
 * Robolectric tests of BuildingCache.loadMall against the test server. A known mall must arrive
 * complete, an unknown id must fail, and both callbacks must come on the main looper. A mall
 * fetched once must still load from DataCache after the server URL leads nowhere. setUp hands
 * DataCache the application context, and tearDown resets the static URL that the cache test
 * changes.
 */
package com.renronor.sdk.android.util;

import android.os.Looper;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;
import com.renronor.sdk.android.map.MapHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuildingCacheTest {
    private static final String FAIL = "fail";
    private boolean onMainThread;

    @Before
    public void setUp() {
        DataCache.setContext(RuntimeEnvironment.getApplication());
        BuildingCache.serverUrl = MapHost.SERVER;
    }

    @After
    public void tearDown() {
        BuildingCache.serverUrl = MapHost.SERVER;
    }

    /**
     * Starts a load and pumps the main looper every 10 ms, for up to 500 rounds (about 5 s), until
     * a callback stores the mall or FAIL. Each callback also records whether it ran on the main
     * looper, and the method returns null if neither callback comes in time.
     */
    private Object load(int id) throws InterruptedException {
        final Object[] result = new Object[1];
        BuildingCache.loadMall(id, new BuildingCache.Listener() {
            public void onFail() {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result[0] = FAIL;
            }

            public void onSucceed(Object data) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                result[0] = ((BuildingCache.DataPair) data).second;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return result[0];
    }

    /** Mall data: the server's mall arrives whole on the main thread; a mall the server lacks gives onFail there. */
    @Test
    public void loadsMallFromServerOrFails() throws Exception {
        Mall mall = (Mall) load(1);
        assertTrue(onMainThread);
        assertEquals("Sample Mall", mall.getNm());
        assertEquals(27, mall.getPs().size());
        Floor f1 = mall.getL().get(10);
        assertEquals(1, f1.getLevel());
        assertEquals(2, mall.getL().get(20).getLevel());
        assertEquals("Book Store", f1.getG().get(102).getNm());
        assertEquals(4, f1.getG().get(102).getShape().size());
        assertEquals(102, f1.getPois().get(4102).getShopId());
        assertEquals(15, f1.getPops().size());

        // This is cleared so that the next assertion proves onFail itself ran on the main thread.
        onMainThread = false;
        assertEquals(FAIL, load(999));
        assertTrue(onMainThread);
    }

    /** A mall fetched once is read from the DataCache, so it loads when the server is gone; one never fetched does not. */
    @Test
    public void servesFetchedMallFromCache() throws Exception {
        assertEquals(Mall.class, load(1).getClass());
        // A file URL to a missing path makes every fetch fail, so mall 1 can only come from the
        // cache.
        BuildingCache.serverUrl = "file:/nonexistent/";
        assertEquals(Mall.class, load(1).getClass());
        assertEquals(FAIL, load(2));
    }
}
