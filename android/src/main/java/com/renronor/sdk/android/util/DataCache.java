/*
 * Keeps named text entries as files in the app's cache folder; setContext must run first, because
 * get and put both find that folder through the saved context.
 */
package com.renronor.sdk.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps downloaded data as files in the app's cache folder.
 */
public final class DataCache {
    private static Context context;

    public static void setContext(Context context) {
        // Only the application context is kept; until this runs, context is null and both get and
        // put throw.
        DataCache.context = context.getApplicationContext();
    }

    /** The data kept under name, or null. */
    static String get(String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        return file.exists() ? FileUtil.readText(new FileInputStream(file)) : null;
    }

    static void put(String name, String data) throws IOException {
        OutputStream out = new FileOutputStream(new File(context.getCacheDir(), name));
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
