package com.renronor.sdk.android.render;

/**
 * Every listener field starts as a no-op, so events fired before a real listener is assigned are
 * silently dropped. The fields are public and can be replaced at any time.
 */
public final class MapListeners {
    // Fields
    public LabelListener labelListener = new LabelListener() {
        @Override
        public final void onShow() {
        }

        @Override
        public final void onHide(String shopId) {
        }

        @Override
        public final void onText(String shopId) {
        }
    };
    public ClickListener clickListener = new ClickListener() {
        @Override
        public final void onClick() {
        }
    };
    public RouteListener routeListener = new RouteListener() {
        @Override
        public final void onStart() {
        }

        @Override
        public final void onReset() {
        }

        @Override
        public final void onStepEnd(int locateMode) {
        }

        @Override
        public final void onStepStart(int dimensionMode) {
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
    public interface ClickListener {
        void onClick();
    }

    public interface DoneListener {
        void onDone();
    }

    public interface LabelListener {
        void onShow();
        /**
         * ShopIdTask calls this with the shop id converted to a decimal string.
         */
        void onHide(String shopId);
        /**
         * ShopTypeTask calls this with the marker's getId2() value as a string.
         */
        void onText(String shopId);
    }

    public interface RouteListener {
        void onStart();
        void onReset();
        void onStepStart(int dimensionMode);
        void onStepEnd(int locateMode);
        void onStop();
    }
}
