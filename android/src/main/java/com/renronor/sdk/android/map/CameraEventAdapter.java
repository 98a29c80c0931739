/*
 * Bridges scene-camera events to the public map API. On start, stop and reset it first copies the
 * render camera into the owner's MapCamera and then calls the user's camera listener. Dimension
 * and locate mode changes are forwarded to the on-screen controls on the UI thread.
 */
package com.renronor.sdk.android.map;

import com.renronor.sdk.android.render.MapListeners;

final class CameraEventAdapter implements MapListeners.CameraListener {
    final IndoorNavMap owner;

    CameraEventAdapter(IndoorNavMap owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        if (this.owner.cameraListener != null) {
            // owner.camera stays null until getCamera is first called, so the sync is skipped
            // until then, but the listener is still notified.
            if (this.owner.camera != null) {
                this.owner.camera.applyCameraState(this.owner.scene.camera);
            }
            this.owner.cameraListener.onCameraChange();
        }
    }

    @Override
    public void onStop() {
        if (this.owner.cameraListener != null) {
            if (this.owner.camera != null) {
                this.owner.camera.applyCameraState(this.owner.scene.camera);
            }
            this.owner.cameraListener.onCameraChangeFinished();
        }
    }

    @Override
    public void onReset() {
        if (this.owner.cameraListener != null) {
            if (this.owner.camera != null) {
                this.owner.camera.applyCameraState(this.owner.scene.camera);
            }
            this.owner.cameraListener.onCameraChange();
        }
    }

    @Override
    public void onDimensionModeChange(final int dimensionMode) {
        // Posted to the UI thread because the controls are views; dimensionMode is captured as
        // final for the runnable.
        this.owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraEventAdapter.this.owner.controls.setDimensionMode(dimensionMode);
            }
        });
    }

    @Override
    public void onLocateModeChange(final int locateMode) {
        this.owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraEventAdapter.this.owner.controls.setLocateMode(locateMode);
            }
        });
    }
}
