package com.renronor.sdk.android.render;

import java.util.HashMap;

/**
 * Style and camera defaults kept in public static, non-final fields, so any code may change them
 * for the whole process. Colors are ARGB ints with full alpha; FloorLayer converts colorYellow
 * with Color.fromArgb for its cColor uniforms.
 */
public final class MapStyle {
    // Fields
    public static int colorBlack = 0xFF000000;
    public static int colorGrayLight = 0xFFDBEFFF;
    public static int colorWhite = 0xFFFFFFFF;
    public static int colorGrayDark = 0xFFD9D9D9;
    public static int colorSlate = 0xFFBDB7AE;
    public static int colorYellow = 0xFFF2ECE2;
    public static boolean enabled = false;
    public static int currentFloor = 0;
    public static int pickMode = 0;
    public static float lineWidth = 2.0f;
    public static float routeWidth = 3.0f;
    public static float pathWidth = 3.1f;
    public static float zoomScale = 1.0f;
    public static float zoomFactor = 1.0f;
    public static int iconSize = 32;
    public static float animationStep = 0.1f;
    public static float cameraDistance = 7.0f;
    public static float cameraHeight = 6.0f;
    public static float cameraPitch = 3.1f;
    public static float labelOffset = 20.0f;
    public static float shadowAlpha = 1.0f;
    public static float poiScale = 1.0f;
    public static float textScale = 1.0f;
    public static float pickScale = 1.0f;
    /**
     * Eleven ARGB colors, each with full alpha.
     */
    public static int[] palette = {0xFFF4A690, 0xFF7FDD85, 0xFFE9939E, 0xFFBCD199, 0xFFE594EF, 0xFFFFC3C8, 0xFFCDCFA0, 0xFFDEC2D8, 0xFFFAD1B3, 0xFFE8E582, 0xFFB7DBE9};
    /**
     * Maps Long ids to names; it starts empty here.
     */
    public static final HashMap<Long, String> idToName = new HashMap<Long, String>();
    public static String indoorLocationIcon = "indoor_location.png";
    public static int routeLevels = 3;
}
