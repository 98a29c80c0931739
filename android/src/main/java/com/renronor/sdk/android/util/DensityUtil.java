package com.renronor.sdk.android.util;

import android.content.Context;

/**
 * Converts display sizes.
 */
public final class DensityUtil {
    /** dip to pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
