package com.renronor.sdk.android.render;

/**
 * Reads back a tap from the pick pass: the colour under it names a shop or an icon through the
 * scene's PickColorRegistry. A shop becomes the selection (type 5) and goes to ShopPickTask, an icon
 * (type 4) to MarkerPickTask; anything else clears the selection and calls pickListener.onPickNothing.
 */
public final class MapViewJob implements RenderPass.PassCallback {
    final MapEngine engine;
    final MapController view;

    public MapViewJob(MapEngine engine, MapController view) {
        this.engine = engine;
        this.view = view;
    }

    /**
     * pixels is the picked pixel as {r, g, b, a}.
     */
    @Override
    public final void onPassComplete(int ox, int oy, int[] pixels) {
        ViewState state = view.viewState;
        state.selectedShop = (ShopShapeRenderer) view.scene.pickRegistry.getObjectAt(ShopShapeRenderer.class, pixels);
        state.selectedMarker = (ShopMarker) view.scene.pickRegistry.getObjectAt(ShopMarker.class, pixels);
        if (state.selectedShop != null) {
            state.selectionType = 5;
            new ShopPickTask(this, state.selectedShop).run();
        } else if (state.selectedMarker != null) {
            state.selectionType = 4;
            new MarkerPickTask(this, state.selectedMarker).run();
        } else {
            state.selectionType = 1;
            view.listeners.pickListener.onPickNothing();
        }
        // The pick frame drew pick colours under the scene; the next frame draws it clean.
        engine.resetFrame();
    }
}
