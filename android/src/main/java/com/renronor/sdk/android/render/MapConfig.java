package com.renronor.sdk.android.render;

/**
 * What MapScene.build builds: the glyph atlas of shop names, floors on background jobs, and the
 * icons, logos and names of the shops.
 */
public final class MapConfig {
    /** Told the build stage (1) when set. */
    public Profiler profiler;
    public boolean buildGlyphs = true;
    /** Floor layers create GL buffers, so they are built on the calling (GL) thread by default. */
    public boolean useFloorJobs = false;
    public boolean showIcons = true;
    public boolean showLogos = true;
    public boolean showNames = true;

    public interface Profiler {
        void setLevel(int level);
    }
}
