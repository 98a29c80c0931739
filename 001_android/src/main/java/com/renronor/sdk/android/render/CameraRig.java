package com.renronor.sdk.android.render;

/**
 * Carries the scene's mode changes to the map listeners: a new dimension mode (MapScene's
 * state.displayMode) reaches routeListener.onStepStart, a new locate mode onStepEnd.
 */
public final class CameraRig {
    public final ModeRelay routeListener;

    public CameraRig(MapListeners listeners) {
        routeListener = new ModeRelay(listeners);
    }

    public static final class ModeRelay {
        private final MapListeners listeners;

        ModeRelay(MapListeners listeners) {
            this.listeners = listeners;
        }

        /** The listener is read on each call, so one assigned later is heard. */
        public void setLevel(int dimensionMode) {
            listeners.routeListener.onStepStart(dimensionMode);
        }

        public void setRotation(int locateMode) {
            listeners.routeListener.onStepEnd(locateMode);
        }
    }
}
