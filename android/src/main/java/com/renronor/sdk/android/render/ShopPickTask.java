package com.renronor.sdk.android.render;

/**
 * Once the engine is ready, passes the shop's id as a decimal string to the pick listener's
 * onPickShop.
 */
final class ShopPickTask implements Runnable {
    // Fields
    final ShopShapeRenderer shop;
    final MapViewJob owner;

    //Constructor
    ShopPickTask(final MapViewJob mapViewJob, final ShopShapeRenderer shopShapeRenderer) {
        super();

        this.owner = mapViewJob;
        this.shop = shopShapeRenderer;
    }

    @Override
    public final void run() {
        owner.engine.addListener(new MapEngine.EngineCallback() {
            @Override
            public final void onReady(GlRenderer glRenderer) {
                owner.view.listeners.pickListener.onPickShop(new StringBuilder().append(shop.shop.getId()).toString());
            }
        });
    }
}
