package com.renronor.sdk.android.render;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renronor.model.map.Floor;
import com.renronor.util.outdoor.MallOutlineHandler;

/**
 * Drives one MapScene. The first GL frame builds the scene through the loader, sets up the pick and
 * draw passes and a camera over the mall, and shows the ground floor; each later frame runs the
 * animator, renders and calls listeners.doneListener. Touch (while interactive) moves the camera:
 * a drag pans, a pinch zooms, two fingers turn it while rotateEnabled and tilt it while
 * tiltEnabled; a tap reads the pick pass (MapViewJob).
 */
public final class MapController extends SurfaceNode implements InputHandler {
    /**
     * Camera pitch per dimension mode: 1 looks straight down, 2 and 3 at a slant.
     */
    private static final float[] PITCHES = {0.0f, 1.5607964f, 0.9f, 0.6f};

    public final MapScene scene;
    public final ViewState viewState;
    public final MapListeners listeners = new MapListeners();
    public final MapLoader loader;
    public final Camera camera = new Camera();
    public final ProfileRunner animator = new ProfileRunner();
    public boolean interactive;
    private Renderer engine;
    private RenderPass pickPass;
    private FloorLayer shownFloor;
    private final RotationGestureDetector rotationDetector;
    private float lastX, lastY, lastSpan;
    private boolean tap, moved;

    /**
     * config, viewState and modeNotifier become the scene's; null gives a new one of each.
     */
    public MapController(MapScene scene, MapConfig config, ViewState viewState, ModeNotifier modeNotifier) {
        this.scene = scene;
        scene.config = config != null ? config : new MapConfig();
        scene.state = this.viewState = viewState != null ? viewState : new ViewState(scene);
        scene.modeNotifier = modeNotifier != null ? modeNotifier : new ModeNotifier(listeners);
        this.loader = new MapLoader(scene);
        this.rotationDetector = new RotationGestureDetector(new RotationGestureDetector.RotationListener() {
            @Override
            public void onRotate(float deltaAngle) {
                if (MapController.this.viewState.rotateEnabled) {
                    camera.yaw += (float) Math.toRadians(deltaAngle);
                    cameraMoved();
                }
            }
        });
    }

    /**
     * The renderer that draws this controller; null until the first GL frame.
     */
    public Renderer getEngine() {
        return engine;
    }

    @Override
    protected void onInitialize(final Renderer renderer) {
        engine = renderer;
        animator.setListener(renderer);
        MapSettings.applyConfig();
        // The pick pass runs first, into the frame just cleared, and only on frames a tap asks for.
        // It is disabled before the scene creates its pipelines, which then stay enabled.
        Drawable screen = renderer.resources.drawables.get("screen");
        pickPass = renderer.getPasses().get("pick");
        pickPass.setEnabled(false);
        pickPass.setCallback(new MapViewJob(renderer, this));
        renderer.attach("pick", screen);
        renderer.attach("draw", screen);
        renderer.children.add(pickPass);
        renderer.children.add(renderer.getPasses().get("draw"));
        loader.load(renderer, camera, new Runnable() {
            @Override
            public void run() {
                renderer.rendererResources.addChild(scene);
                // Looks down on the middle of the mall, north up, from where the whole mall shows.
                camera.fov = 45.0f;
                camera.near = 1.0f;
                camera.far = MapSettings.farPlane;
                camera.eyeX = scene.bounds.mx();
                camera.eyeZ = scene.bounds.my();
                camera.yaw = (float) (Math.PI / 2);
                camera.pitch = PITCHES[viewState.displayMode];
                camera.distance = (scene.getMall().getW() + scene.getMall().getH()) / 2.0f / (float) Math.tan(Math.toRadians(camera.fov / 2));
                showFloor(MallOutlineHandler.getGroundFloor(scene.getMall()));
            }
        });
    }

    @Override
    protected void onResize(Renderer renderer, int w, int h) {
        camera.aspect = w / (float) h;
    }

    @Override
    protected void onRender(Renderer renderer) {
        animator.update(renderer);
        // Floor changes made elsewhere (the location marker follows its floor) reach the label too.
        if (viewState.currentFloor != shownFloor) {
            shownFloor = viewState.currentFloor;
            listeners.floorChangeListener.onFloorChange();
        }
        renderer.render(camera);
        listeners.doneListener.onDone();
        if (animator.running) {
            renderer.resetFrame();
        }
    }

    /**
     * Shows the layer of this floor and points the camera at its height.
     */
    public void showFloor(Floor floor) {
        for (FloorLayer layer : scene.getFloorViews()) {
            if (layer.floor == floor) {
                viewState.currentFloor = layer;
                camera.eyeY = layer.height;
            }
        }
        shownFloor = viewState.currentFloor;
        listeners.floorChangeListener.onFloorChange();
    }

    /**
     * Cycles the dimension mode 1, 2, 3 and eases the camera to its pitch.
     */
    public void toggleDimension() {
        viewState.displayMode = viewState.displayMode % 3 + 1;
        CurveAnimator.animatePitch(this, camera, PITCHES[viewState.displayMode], 1.0f);
    }

    /**
     * Drops the route drawn by RouteModel from every floor. Runs on the GL thread.
     */
    public void clearRoute(MapEngine engine) {
        for (FloorLayer layer : scene.getFloorViews()) {
            layer.routeFlatNode.renderPasses.clear();
            layer.routeUpNode.renderPasses.clear();
            layer.routeDownNode.renderPasses.clear();
        }
        engine.resetFrame();
    }

    /**
     * Works on the focus (mean point) and span (mean distance from it) of the pointers down; a
     * pointer going up is left out, so the focus does not jump.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive || engine == null) {
            return false;
        }
        rotationDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = event.getPointerCount() - (skip < 0 ? 0 : 1);
        float fx = 0, fy = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                fx += event.getX(i) / count;
                fy += event.getY(i) / count;
            }
        }
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(event.getX(i) - fx, event.getY(i) - fy) / count;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the pointer leaves the touch slop it may still be a tap, and the last
                // point stays where it went down.
                if (tap && Math.hypot(fx - lastX, fy - lastY) < ViewConfiguration.getTouchSlop()) {
                    return true;
                }
                tap = false;
                if (count > 1 && viewState.tiltEnabled) {
                    camera.pitch = Math.max(0.2f, camera.pitch + (fy - lastY) / height);
                } else {
                    pan(fx - lastX, fy - lastY);
                }
                if (count > 1 && lastSpan > 0 && span > 0) {
                    camera.distance *= lastSpan / span;
                }
                cameraMoved();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tap && action == MotionEvent.ACTION_UP) {
                    pickPass.setOffset(fx / width, fy / height);
                } else if (moved) {
                    moved = false;
                    listeners.cameraListener.onStop();
                }
                break;
            default:
                break;
        }
        lastX = fx;
        lastY = fy;
        lastSpan = span;
        return true;
    }

    /**
     * Moves the camera so that the map follows the finger, by the size of a pixel at the point
     * looked at.
     */
    private void pan(float dx, float dy) {
        float s = 2.0f * camera.distance * (float) Math.tan(Math.toRadians(camera.fov / 2)) / height;
        camera.eyeX -= s * (dx * camera.sinYaw + dy * camera.cosYaw);
        camera.eyeZ -= s * (dy * camera.sinYaw - dx * camera.cosYaw);
    }

    private void cameraMoved() {
        moved = true;
        listeners.cameraListener.onStart();
        engine.resetFrame();
    }
}
