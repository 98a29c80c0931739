package com.renronor.sdk.android.render;

/**
 * Builds the controller's scene on the GL thread and tells loadListener: state 1 before the build,
 * state 2 once the scene is built and set up.
 */
public final class MapLoader {
    public LoadListener loadListener = new LoadListener() {
        @Override
        public final void onStateChanged(int state) {
        }
    };
    private final MapScene scene;

    MapLoader(MapScene scene) {
        this.scene = scene;
    }

    /**
     * setUp runs between the build and state 2, so the listener sees the scene ready to use.
     */
    final void load(Renderer host, Camera camera, Runnable setUp) {
        loadListener.onStateChanged(1);
        scene.build(host, camera);
        setUp.run();
        loadListener.onStateChanged(2);
    }

    public interface LoadListener {
        void onStateChanged(int state);
    }
}
