package com.renronor.sdk.android.render;

import java.util.Arrays;

/**
 * The map's view state, shared by the scene (MapScene.state) and the controller (viewState). The
 * per-view-level arrays have one entry per view level of the mall's shop rules, at least 3.
 */
public final class ViewState {
    /** Dimension mode: 1 2D (top down), 2 3D, 3 every floor shown. */
    public int displayMode = 2;
    /** Locate mode of the my-location button: 1 locate once, 2 follow, 3 observe. */
    public int locateMode = 1;
    /** Selection type: 1 nothing, 4 a marker (selectedMarker), 5 a shop (selectedShop). */
    public int selectionType = 1;
    public ShopShapeRenderer selectedShop;
    public ShopMarker selectedMarker;
    /** The floor layer shown (and selected) now. */
    public FloorLayer currentFloor;
    /** While set, layers other than currentFloor hide their names, icons and picons. */
    public boolean hasSelection;
    /** Dims every layer but currentFloor when nothing is selected. */
    public boolean dimOthers;
    public boolean showPicons = true;
    public boolean showRoutes = true;
    public boolean showTunnels;
    public boolean labelsVisible = true;
    /** Per view level: shop meshes, icons (logos) and names shown. */
    public final boolean[] floorEnabled;
    public final boolean[] iconEnabled;
    public final boolean[] nameEnabled;
    /** Per view level: icons and names kept while something is selected. */
    public final boolean[] iconHighlights;
    public final boolean[] nameHighlights;
    /** Pass configs queued for the path holders. */
    public final ListMap<RenderPass, RenderConfig> params = new ListMap<>();
    public final ListMap<RenderPass, RenderConfig> viewParams = new ListMap<>();
    public boolean compassEnabled;
    public boolean tiltEnabled;
    public boolean rotateEnabled;
    public boolean floorSwitchEnabled;

    public ViewState(MapScene scene) {
        int levels = Math.max(scene.shopRuleCount, 3);
        floorEnabled = new boolean[levels];
        iconEnabled = new boolean[levels];
        nameEnabled = new boolean[levels];
        iconHighlights = new boolean[levels];
        nameHighlights = new boolean[levels];
        for (boolean[] a : new boolean[][]{floorEnabled, iconEnabled, nameEnabled, iconHighlights, nameHighlights})
            Arrays.fill(a, true);
    }
}
