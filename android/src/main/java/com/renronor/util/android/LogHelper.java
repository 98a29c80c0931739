/*
 * Sends each tagged message straight to android.util.Log at the verbose or warning level.
 */
package com.renronor.util.android;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public final class LogHelper {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
