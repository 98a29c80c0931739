package com.renronor.sdk.android.render;

import android.opengl.Matrix;

/**
 * The my-location marker: MapStyle.indoorLocationIcon lying on its floor, its top turned to the
 * heading. In locate mode 2 (follow) the camera stays on it and on its floor; in mode 3 (observe)
 * the camera also turns so that the heading points up the screen. It shows on its own floor, or
 * on every floor in dimension mode 3.
 */
public final class LocationMarker extends SceneNode {
    /**
     * A unit quad on the x-z plane; the image's top lies towards -z, the heading at direction 0.
     */
    private static final float[] POSITIONS = {-0.5f, 0.0f, 0.5f, 0.5f, 0.0f, 0.5f, -0.5f, 0.0f, -0.5f, 0.5f, 0.0f, -0.5f};
    /**
     * The icon's size as a share of the camera's distance, so it keeps its size on screen.
     */
    private static final float SIZE = 0.08f;

    private final RenderContext engine;
    private final ViewState viewState;
    private final MapScene scene;
    private RenderNode icon;
    private volatile float x, y, direction;
    private volatile int floorId;

    public LocationMarker(RenderContext engine, ViewState viewState, MapScene scene) {
        super(scene, "location marker");
        this.engine = engine;
        this.viewState = viewState;
        this.scene = scene;
        disable();
    }

    /**
     * Creates the icon on the GL thread.
     */
    public void prepare() {
        engine.addListener(new MapEngine.EngineCallback() {
            @Override
            public void onReady(GlRenderer glRenderer) {
                QuadMesh quad = new QuadMesh(engine, LocationMarker.this, POSITIONS, QuadMesh.defaultTexcoords, QuadMesh.triangleIndices);
                Indexed texture = engine.createTexture(LocationMarker.this, MapStyle.indoorLocationIcon);
                icon = new RenderNode(engine, LocationMarker.this, quad).bindShader(engine, "draw", new TextureShader(engine, LocationMarker.this, texture));
                icon.setUniform(ShaderValue.PRIMARY_ALPHA, "cAlpha");
                addPass(icon);
            }
        });
    }

    public void show() {
        enable();
        engine.resetFrame();
    }

    public void hide() {
        disable();
        engine.resetFrame();
    }

    /**
     * x and y in scene units, on the floor with this id.
     */
    public void setPosition(float x, float y, int floorId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
        engine.resetFrame();
    }

    /**
     * Degrees the icon turns from the map's up, counter-clockwise seen from above.
     */
    public void setDirection(float degrees) {
        this.direction = degrees;
        engine.resetFrame();
    }

    @Override
    protected void render(RenderContext c, Camera camera) {
        // IndoorNavMap shows the marker before it gives the first position.
        Integer index = scene.getFloorIndexMap().get(floorId);
        if (index == null) {
            return;
        }
        FloorLayer layer = scene.getFloorViews().get(index);
        if (viewState.locateMode >= 2) {
            // Within [0, 2π), where Camera.update keeps yaw, so an unchanged heading compares equal.
            double turn = Math.PI / 2 - Math.toRadians(direction);
            float yaw = viewState.locateMode == 3 ? (float) (turn - 2 * Math.PI * Math.floor(turn / (2 * Math.PI))) : camera.yaw;
            // Camera changes show from the next frame on, so one more is asked for.
            if (camera.eyeX != x || camera.eyeZ != y || camera.eyeY != layer.height || camera.yaw != yaw) {
                camera.eyeX = x;
                camera.eyeZ = y;
                camera.eyeY = layer.height;
                camera.yaw = yaw;
                c.resetFrame();
            }
            viewState.currentFloor = layer;
        }
        if (icon != null) {
            icon.visible = viewState.displayMode == 3 || viewState.currentFloor == layer;
            float size = SIZE * camera.distance;
            Matrix.setIdentityM(icon.modelMatrix.values, 0);
            Matrix.translateM(icon.modelMatrix.values, 0, x, layer.height + MapSettings.topHeight, y);
            Matrix.rotateM(icon.modelMatrix.values, 0, direction, 0.0f, 1.0f, 0.0f);
            Matrix.scaleM(icon.modelMatrix.values, 0, size, size, size);
        }
    }
}
