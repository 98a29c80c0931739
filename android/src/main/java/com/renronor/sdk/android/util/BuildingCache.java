package com.renronor.sdk.android.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renronor.model.map.Mall;
import com.renronor.util.android.LogHelper;

import java.net.URL;

/**
 * Loads malls from the map data server, which serves mall N as JSON at serverUrl + "mall/N.json"
 * (stubs/mapserver/ is laid out the same way; file: and http: URLs both work). What was fetched is
 * kept through DataCache and read from there next time.
 */
public final class BuildingCache {
    /** Base address of the map data server, ending in '/'. */
    public static String serverUrl = "http://tiles.example:6601/";

    public interface Listener {
        void onFail();

        void onSucceed(Object data);
    }

    /** What onSucceed gets: second is the Mall. */
    public static final class DataPair {
        public final Object second;

        DataPair(Object second) {
            this.second = second;
        }
    }

    /**
     * Fetches and parses off the main thread, then calls the listener on the main thread: onFail
     * when the server has no such mall or the data does not parse.
     */
    public static void loadMall(final int id, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Mall mall = fetch(id);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mall == null) {
                            listener.onFail();
                        } else {
                            listener.onSucceed(new DataPair(mall));
                        }
                    }
                });
            }
        }, "BuildingCache").start();
    }

    /** Synchronized so that two loads of one mall do not write its cache file at once. */
    private static synchronized Mall fetch(int id) {
        String name = "mall_" + id + ".json";
        try {
            String json = DataCache.get(name);
            boolean cached = json != null;
            if (!cached) {
                json = FileUtil.readText(new URL(serverUrl + "mall/" + id + ".json").openStream());
            }
            Mall mall = new Gson().fromJson(json, Mall.class);
            if (mall != null && !cached) {
                DataCache.put(name, json);
            }
            return mall;
        } catch (Exception e) {
            LogHelper.w("BuildingCache", "mall " + id + " not loaded: " + e);
            return null;
        }
    }
}
