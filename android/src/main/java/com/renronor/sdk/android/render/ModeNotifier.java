package com.renronor.sdk.android.render;

/**
 * Carries the scene's mode changes to the map listeners: a new dimension mode (MapScene's
 * state.displayMode) reaches cameraListener.onDimensionModeChange, a new locate mode
 * onLocateModeChange.
 */
public final class ModeNotifier {
    public final ModeRelay modeRelay;

    public ModeNotifier(MapListeners listeners) {
        modeRelay = new ModeRelay(listeners);
    }

    public static final class ModeRelay {
        private final MapListeners listeners;

        ModeRelay(MapListeners listeners) {
            this.listeners = listeners;
        }

        /** The listener is read on each call, so one assigned later is heard. */
        public void setDimensionMode(int dimensionMode) {
            listeners.cameraListener.onDimensionModeChange(dimensionMode);
        }

        public void setLocateMode(int locateMode) {
            listeners.cameraListener.onLocateModeChange(locateMode);
        }
    }
}
