/*
 * Keeps the map view's floor label in step with the scene's current floor.
 */
package com.renronor.sdk.android.map;

import com.renronor.sdk.android.render.MapController;
import com.renronor.sdk.android.render.MapListeners;

final class FloorNameCallback implements MapListeners.FloorChangeListener {
    final MapController scene;
    final IndoorNavMap owner;

    FloorNameCallback(IndoorNavMap owner, MapController scene) {
        this.owner = owner;
        this.scene = scene;
    }

    @Override
    public void onFloorChange() {
        // The name is read when the runnable runs on the UI thread, not when the change fires, so
        // it shows whichever floor is current at that moment.
        this.owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloorNameCallback.this.owner.mapView.floorLabel.setText(FloorNameCallback.this.scene.viewState.currentFloor.floor.getNm());
            }
        });
    }
}
