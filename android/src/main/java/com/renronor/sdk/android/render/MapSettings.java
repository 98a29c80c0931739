/*
 * Holds the renderer's visual settings as static fields that every scene shares. A few fields
 * start with fixed values, and applyConfig recomputes the rest from MapStyle, clamping each input
 * to a range. applyConfig must run before MapScene.build, which reads outlineWidth, segmentCount,
 * defaultColor and clearColor. Until then the computed fields are zero or null, including
 * floorPalette.
 */
package com.renronor.sdk.android.render;

/**
 * Центральный реестр настроек визуального стиля.
 * Все визуальные параметры хранятся здесь как static-поля.
 * Значения вычисляются в applyConfig() из MapStyle с ограничением диапазонов.
 */
public final class MapSettings
{
    public static boolean debugMode = false;
    public static float cameraDistance = 200;

    public static float[] backgroundColor;
    public static float outlineWidth;
    public static Color defaultColor;
    public static float[] accentColor;
    public static float[] highlightColor;
    public static float[] selectionColor;
    /**
     * Eleven fallback colours set in the static block. applyConfig copies them into floorPalette
     * wherever MapStyle supplies fewer colours.
     */
    private static float[][] palette;
    public static float[][] floorPalette;

    public static float fontSize;

    public static float baseHeight;
    public static float gapSize;
    public static float topHeight;
    public static float bottomHeight;
    public static int segmentCount;


    public static float wallHeight;
    public static float wallThickness;
    public static final float[] shadowColor = new float[]{ 220f/255f, 200f/255f, 185f/255f };
    public static float fadeRatio = 0.3f;
    public static float spinSpeed = 2.0f;

    public static float nearSpacing;
    public static float midSpacing;
    public static float farSpacing;

    public static float smallOffset;
    public static float midOffset;
    public static float largeOffset;

    public static float pillarHeight;
    public static float pillarRadius;

    public static float tinyOffset;
    public static float lowOffset;
    public static float highOffset;

    public static float zoomSpeed = 5.0f;
    public static float minAngle = 1.5f;
    public static float maxAngle = 1.5f;
    public static final Color clearColor = new Color(0.98f, 0.98f, 0.98f, 0.0f);

    public static final float[] depthRatios = new float[]{ 0.8f, 0.6f };

    public static float farPlane = 2000;
    /** Unit direction the light travels in, for the shop shader's cLightDirection. */
    public static final float[] lightDirection = new float[]{ 0.4f, -0.8f, 0.45f };
    public static boolean useShadows = true;

    /**
     * Returns the nearest bound when v lies outside [min, max]. Example: clamp(0.1f, 0.2f, 5)
     * gives 0.2f and clamp(7, 0.2f, 5) gives 5. A NaN fails both tests and comes back unchanged.
     */
    private static float clamp(float v, float min, float max)
    {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    static
    {
        palette = new float[][] {
                Color.fromRgb(253, 188, 166),
                Color.fromRgb(234, 148, 159),
                Color.fromRgb(165, 235, 173),
                Color.fromRgb(203, 229, 168),
                Color.fromRgb(220, 173, 205),
                Color.fromRgb(255, 195, 200),
                Color.fromRgb(206, 208, 161),
                Color.fromRgb(223, 195, 217),
                Color.fromRgb(251, 210, 180),
                Color.fromRgb(233, 233, 159),
                Color.fromRgb(184, 220, 234) };
    }

    public static void applyConfig()
    {
        // Example: a textScale of 2 gives 0.04, 0.1 and 30. Inputs below 0.2 act as 0.2, so the
        // smallest results are 0.004, 0.01 and 3. ShopMarker passes these three values to
        // setScaleLimits.
        float tw = clamp(MapStyle.textScale, 0.2f, 5);
        nearSpacing = 0.02f * tw;
        midSpacing = 0.05f * tw;
        farSpacing = 15.0f * tw;

        // Scale limits of the shop name labels; the poiScale ones below are the shop logos'.
        float sw = clamp(MapStyle.shadowAlpha, 0.2f, 5);
        smallOffset = 0.02f * sw;
        midOffset = 0.06f * sw;
        largeOffset = 25.0f * sw;

        float pw = clamp(MapStyle.poiScale, 0.2f, 5);
        tinyOffset = 0.02f * pw;
        lowOffset = 0.03f * pw;
        highOffset = 12.0f * pw;

        float width = clamp(MapStyle.pickScale, 0.2f, 5);
        // Ranges from 0.1 to 2.5; MapScene.build multiplies it into baseScale.
        outlineWidth = 0.5f * width;

        // Always eleven entries. Example: a MapStyle palette of 3 colours fills entries 0 to 2 and
        // keeps the defaults for 3 to 10. Style colours past the eleventh are not used.
        floorPalette = new float[palette.length][];
        for (int k = 0; k != palette.length; k++)
        {
            if (k < MapStyle.palette.length)
                floorPalette[k] = Color.fromArgb(MapStyle.palette[k]);
            else
                floorPalette[k] = palette[k];
        }

        backgroundColor = Color.fromArgb(MapStyle.colorGrayLight);
        defaultColor = new Color(MapStyle.colorBlack);
        accentColor = Color.fromArgb(MapStyle.colorWhite);
        highlightColor = Color.fromArgb(MapStyle.colorGrayDark);
        selectionColor = Color.fromArgb(MapStyle.colorSlate);

        fontSize = clamp(MapStyle.lineWidth, 1.0f, 20.0f);
        baseHeight = clamp(MapStyle.routeWidth, 0.5f, 40.0f);
        gapSize = clamp(MapStyle.pathWidth, 0.1f, 40.0f);
        // Both heights are offsets above baseHeight. Example: baseHeight 2 and zoomScale 0.5 give
        // topHeight 2.5; markers and shop names sit at topHeight + offsetZ, logos at bottomHeight.
        topHeight = baseHeight + clamp(MapStyle.zoomScale, 0.1f, 10.0f);
        bottomHeight = baseHeight + clamp(MapStyle.zoomFactor, 0.1f, 10.0f);

        // Clamped to 32..64 and written through the class name, because this local variable hides
        // the static field. TextAtlas receives the value in MapScene.build.
        int segmentCount = MapStyle.iconSize;
        if (segmentCount < 32)
            segmentCount = 32;
        else if (segmentCount > 64)
            segmentCount = 64;
        MapSettings.segmentCount = segmentCount;

        wallHeight = clamp(MapStyle.cameraDistance, 1.0f, 20.0f);
        wallThickness = clamp(MapStyle.cameraHeight, 1.0f, 20.0f);
        pillarHeight = clamp(MapStyle.cameraPitch, 1.0f, 20.0f);
        pillarRadius = clamp(MapStyle.labelOffset, 1.0f, 50.0f);
    }

}
