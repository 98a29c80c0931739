package com.renronor.sdk.android.render;

/**
 * Holds the four callback slots the map reports through: picks, floor changes, camera events and
 * completion. Each public field starts as an implementation whose methods do nothing, so events
 * raised before the app installs its own listener have no effect. Installing a listener means
 * assigning the field. ShopPickTask and MarkerPickTask call pickListener once the engine is ready.
 */
public final class MapListeners {
    // Fields
    public PickListener pickListener = new PickListener() {
        @Override
        public final void onPickNothing() {
        }

        @Override
        public final void onPickShop(String shopId) {
        }

        @Override
        public final void onPickMarker(String shopId) {
        }
    };
    public FloorChangeListener floorChangeListener = new FloorChangeListener() {
        @Override
        public final void onFloorChange() {
        }
    };
    public CameraListener cameraListener = new CameraListener() {
        @Override
        public final void onStart() {
        }

        @Override
        public final void onReset() {
        }

        @Override
        public final void onLocateModeChange(int locateMode) {
        }

        @Override
        public final void onDimensionModeChange(int dimensionMode) {
        }

        @Override
        public final void onStop() {
        }
    };
    public DoneListener doneListener = new DoneListener() {

        @Override
        public final void onDone() {
        }
    };

    // Nested types
    public interface FloorChangeListener {
        void onFloorChange();
    }

    public interface DoneListener {
        void onDone();
    }

    public interface PickListener {
        void onPickNothing();
        /**
         * ShopPickTask calls this with the shop id converted to a decimal string.
         */
        void onPickShop(String shopId);
        /**
         * MarkerPickTask calls this with the marker's getTargetId() value as a string.
         */
        void onPickMarker(String shopId);
    }

    public interface CameraListener {
        void onStart();
        void onReset();
        /**
         * Dimension and locate modes arrive as plain ints, and this class does not define their
         * values.
         */
        void onDimensionModeChange(int dimensionMode);
        void onLocateModeChange(int locateMode);
        void onStop();
    }
}
