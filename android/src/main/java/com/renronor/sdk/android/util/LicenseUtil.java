package com.renronor.sdk.android.util;

import android.content.Context;

import java.io.IOException;

/**
 * Loads the SDK licence that the host app ships as the asset license.txt. This version checks
 * nothing.
 */
public final class LicenseUtil {
    private static String license;

    public static void loadLicense(Context context) {
        try {
            license = FileUtil.readText(context.getAssets().open("license.txt"));
        } catch (IOException e) {
            license = null;
        }
    }
}
