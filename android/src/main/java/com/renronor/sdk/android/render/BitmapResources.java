package com.renronor.sdk.android.render;

import android.util.Base64;

import java.util.Arrays;

/**
 * Images built into the code. LOGO is a placeholder logo: a 100x24 PNG padded with zeros to the
 * 5404 bytes that MapControls decodes.
 */
public final class BitmapResources {
    public static final byte[] LOGO = Arrays.copyOf(Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAGQAAAAYBAMAAAD+LEXdAAAAD1BMVEVUbnpXcXJTbXgAAAAAAADWQ5tX"
            + "AAAABXRSTlP9EUcA/8K91m8AAABKSURBVHja7dOxEYBADANBGRrAuAGgA7/6741v4QiZv3xnlEiuTlDY"
            + "6iHUZZVgqUHJroOS4GRbZJFfkPhysaRkPh8ui5Z9PqDb9QInTA1K9P2uNwAAAABJRU5ErkJggg==", Base64.DEFAULT), 5404);
}
