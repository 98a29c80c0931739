package com.renronor.sdk.android.render;

/**
 * Once the engine is ready, passes the marker's getTargetId() value as a string to the pick listener's
 * onPickMarker.
 */
final class MarkerPickTask implements Runnable {
    // Fields
    final ShopMarker marker;
    final MapViewJob owner;

    // Constructors
    MarkerPickTask(final MapViewJob mapViewJob, final ShopMarker shopMarker) {
        super();

        this.owner = mapViewJob;
        this.marker = shopMarker;
    }

    @Override
    public final void run() {
        this.owner.engine.addListener(new MapEngine.EngineCallback() {

            @Override
            public final void onReady(GlRenderer glRenderer) {
                owner.view.listeners.pickListener.onPickMarker(new StringBuilder().append(marker.getTargetId()).toString());
            }
        });
    }
}
