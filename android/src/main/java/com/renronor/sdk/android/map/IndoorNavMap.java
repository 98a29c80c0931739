/*
 * Implements the public indoor map on top of the render scene. init loads a mall asynchronously
 * and builds the MapScene, its MapController and all listeners; mallLoaded turns true only when
 * the loader reports state 2, and the public methods check it before touching the scene. Positions
 * cross between public units and scene units by dividing or multiplying by the mall ratio, and
 * between locations and route points through the NavigationBuilder. setLocation moves the location
 * marker and, once navigate has built a route overlay, tracks progress along the route and reports
 * to the navigation listener. Markers are kept in markerOffsets under markerLock, repositioned
 * after each scene update and shown as overlay views by MarkerViewCallback.
 */
package com.renronor.sdk.android.map;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;
import com.renronor.model.map.POI;
import com.renronor.model.map.POP;
import com.renronor.model.map.Path;
import com.renronor.model.map.Point2D;
import com.renronor.model.map.Shop;
import com.renronor.model.map.type.ShapeType;
import com.renronor.model3d.AABB;
import com.renronor.model3d.ShopShape;
import com.renronor.nav.Line;
import com.renronor.nav.RouteManager;
import com.renronor.sdk.android.model.LngLat;
import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.android.render.FloorLayer;
import com.renronor.sdk.android.render.GlRenderer;
import com.renronor.sdk.android.render.GlSurface;
import com.renronor.sdk.android.render.LocationMarker;
import com.renronor.sdk.android.render.MapController;
import com.renronor.sdk.android.render.MapEngine;
import com.renronor.sdk.android.render.MapListeners;
import com.renronor.sdk.android.render.MapLoader;
import com.renronor.sdk.android.render.MapScene;
import com.renronor.sdk.android.render.MapSettings;
import com.renronor.sdk.android.render.MapStyle;
import com.renronor.sdk.android.render.ObjectBatch;
import com.renronor.sdk.android.render.RouteModel;
import com.renronor.sdk.android.util.BuildingCache;
import com.renronor.smt.SENCompass;
import com.renronor.util.android.LogHelper;
import com.renronor.util.outdoor.MallOutlineHandler;

import java.util.HashMap;
import java.util.List;

public final class IndoorNavMap extends Map {
    /**
     * Kept for the compass, which is created lazily when the first location is shown.
     */
    private final Context context;
    LocationMarker locationMarker = null;
    /**
     * Union of the ground floor's BG shop boxes; its mx()/my() point anchors the conversion
     * between longitude/latitude and locations.
     */
    private AABB mallBounds;
    /**
     * Scene-space position per marker as {x, height, z}, rewritten by the done listener and
     * guarded by markerLock.
     */
    private final HashMap<Marker, float[]> markerOffsets = new HashMap<>();
    /**
     * Overlay view per marker, filled and emptied by MarkerViewCallback's UI-thread tasks and
     * cleared when markers are removed.
     */
    final HashMap<Marker, View> markerViews = new HashMap<>();
    private final Object markerLock = new Object();
    private ObjectBatch<Marker> markerLayer;
    SENCompass compass;
    private Location currentLocation = null;
    /**
     * Set when the locate button starts updates; the next shown location then switches locateMode
     * to 2 and clears it.
     */
    private boolean followPending = false;
    private RouteManager routeManager;
    private NavigationBuilder coordinateConverter;
    /**
     * Vertices of the active route, or null when there is none; routeOverlay is built from these
     * later, on an engine callback.
     */
    private List<Point2D> routePoints = null;
    /**
     * Step list returned by navigate; setLocation picks entries from it counting from the end.
     */
    private List<NavigationInfo> navigationInfos = null;
    private RouteModel routeOverlay = null;
    final MapControls controls;
    /**
     * Makes init run at most once per instance, even if the load fails.
     */
    private boolean initStarted = false;
    /**
     * Set only on loader state 2, after coordinateConverter has been created, so a passing check
     * of this flag also means the converter exists.
     */
    private boolean mallLoaded = false;
    final MapView mapView;
    final GlSurface glSurface;
    private Mall mall;
    private Floor groundFloor;
    MapController scene;
    private MapScene engine;
    final FrameLayout overlayContainer;
    /**
     * Created by getCamera on first use and null until then.
     */
    MapCamera camera;
    /**
     * Shared by all map-view buttons; every click first forces a new frame.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scene.getEngine().resetFrame();
            // The floor switch button and floor label get nothing here beyond the frame reset.
            if (v == mapView.floorSwitchButton || v == mapView.floorLabel) {
                return;
            }
            if (v == mapView.dimensionButton) {
                // Ignored until the mall is loaded.
                if (mallLoaded) {
                    scene.toggleDimension();
                }
                return;
            }
            if (v == mapView.locateButton || v == mapView.locateLabel) {
                // The first press starts location updates, later presses toggle between modes 2 and 3.
                switch (scene.viewState.locateMode) {
                    case 1:
                        if (navListener != null) {
                            navListener.startUpdatingLocation();
                            followPending = true;
                        }
                        break;
                    case 2:
                        scene.viewState.locateMode = 3;
                        break;
                    case 3:
                        scene.viewState.locateMode = 2;
                        break;
                    default:
                        break;
                }
                return;
            }
            // Acts only when the selection type is 5. The selected shop's id is mapped to its POI
            // and a route is requested from the current location, which navigateTo requires to be
            // set.
            if ((v == mapView.navStartButton || v == mapView.navStartLabel) && scene.viewState.selectionType == 5) {
                int id = scene.viewState.selectedShop.shop.getId();
                POI poi = engine.poiByShopId.get(id);
                if (poi != null) {
                    navigateTo(coordinateConverter.toLocation(poi));
                }
            }
        }
    };

    /**
     * Linear scan of the scene's floor layers that returns the first layer with this level, or
     * null if none matches; callers treat null as an invalid level.
     */
    private FloorLayer findLevelLayer(int level) {
        for (FloorLayer floorLayer : this.engine.getFloorViews()) {
            if (floorLayer.floor.getLevel() == level) {
                return floorLayer;
            }
        }
        return null;
    }

    /**
     * Public camera backed by the scene camera. Scene eyeX, eyeZ and distance map to x, y and
     * zoom, each divided by the mall ratio, and yaw maps to rotation unchanged. The public setters
     * write back multiplied by the ratio and force a redraw.
     */
    final class MapCamera extends Camera {
        private IndoorNavMap outerMap;
        private final float ratio;

        MapCamera(float ratio) {
            // Starts from the scene camera's current state; with ratio 2 and eyeX 100, x starts at
            // 50.
            super(IndoorNavMap.this.scene.camera.eyeX / ratio, IndoorNavMap.this.scene.camera.eyeZ / ratio, IndoorNavMap.this.scene.viewState.currentFloor.floor.getLevel(), IndoorNavMap.this.scene.camera.yaw, IndoorNavMap.this.scene.camera.distance / ratio);
            this.outerMap = IndoorNavMap.this;
            this.ratio = ratio;
        }

        /**
         * Pulls state from the render camera through the super setters, so nothing is written back
         * to the scene and no frame reset is triggered. The camera event adapter and the done
         * listener call it after the scene camera moves.
         */
        void applyCameraState(com.renronor.sdk.android.render.Camera camera) {
            float ratio = this.outerMap.engine.getMall().getRatio();
            super.setX(camera.eyeX / ratio);
            super.setY(camera.eyeZ / ratio);
            super.setFloorLevel(this.outerMap.scene.viewState.currentFloor.floor.getLevel());
            super.setRotation(camera.yaw);
            super.setZoom(camera.distance / ratio);
        }

        @Override
        public void setX(float x) {
            super.setX(x);
            this.outerMap.scene.camera.eyeX = x * this.ratio;
            this.outerMap.scene.getEngine().resetFrame();
        }

        @Override
        public void setY(float y) {
            super.setY(y);
            this.outerMap.scene.camera.eyeZ = y * this.ratio;
            this.outerMap.scene.getEngine().resetFrame();
        }

        /**
         * The stored level changes first. The scene switches floors only when ensureFloorLoaded
         * finds a layer for the level; otherwise an error is reported and the scene stays as it
         * is.
         */
        @Override
        public void setFloorLevel(int floorLevel) {
            super.setFloorLevel(floorLevel);
            if (IndoorNavMap.this.ensureFloorLoaded(floorLevel, 1)) {
                IndoorNavMap.this.scene.showFloor(IndoorNavMap.this.findLevelLayer(floorLevel).floor);
                IndoorNavMap.this.scene.getEngine().resetFrame();
            }
        }

        @Override
        public void setRotation(float rotation) {
            super.setRotation(rotation);
            this.outerMap.scene.camera.yaw = rotation;
            this.outerMap.scene.getEngine().resetFrame();
        }

        @Override
        public void setZoom(float zoom) {
            super.setZoom(zoom);
            this.outerMap.scene.camera.distance = zoom * this.ratio;
            this.outerMap.scene.getEngine().resetFrame();
        }
    }

    /**
     * Translates scene picks into the user's click callbacks. The picked text is parsed as a shop
     * id, so non-numeric text throws NumberFormatException.
     */
    private MapListeners.PickListener pickListener() {
        return new MapListeners.PickListener() {
            @Override
            public void onPickNothing() {
                if (IndoorNavMap.this.onClickListener != null) {
                    IndoorNavMap.this.onClickListener.onClickNothing();
                }
            }

            @Override
            public void onPickMarker(String text) {
                if (IndoorNavMap.this.onClickListener != null) {
                    int shopId = Integer.parseInt(text);
                    Shop shop = IndoorNavMap.this.engine.shopsById.get(shopId);
                    IndoorNavMap.this.engine.poiByShopId.get(shopId);
                    // The floor level comes from the mall's floor map, keyed by the shop's floor
                    // id.
                    IndoorNavMap.this.onClickListener.onClickPoi(shop.getId(), shop.getMallId(), IndoorNavMap.this.mall.getL().get(shop.getFloorId()).getLevel());
                }
            }

            @Override
            public void onPickShop(String text) {
                if (IndoorNavMap.this.onClickListener != null) {
                    int shopId = Integer.parseInt(text);
                    POI poi = IndoorNavMap.this.engine.poiByShopId.get(shopId);
                    // The shop is reached through its POI: the POI's floor id selects the floor,
                    // and the POI's shop id selects the shop on that floor.
                    Shop shop = IndoorNavMap.this.engine.getMall().getL().get(poi.getFloorId()).getG().get(poi.getShopId());
                    IndoorNavMap.this.onClickListener.onClickPoi(shopId, shop.getMallId(), IndoorNavMap.this.mall.getL().get(shop.getFloorId()).getLevel());
                }
            }
        };
    }

    /**
     * Reports an error on every call made before loading finishes; ignore is passed to
     * onErrorWithStack unchanged.
     */
    private boolean ensureMallLoaded(int ignore) {
        if (!this.mallLoaded) {
            onErrorWithStack("Mall not loaded yet.", ignore);
        }
        return this.mallLoaded;
    }

    /**
     * At most one error is reported: either the mall is not loaded or no layer has this level.
     * The mall check gets ignore + 1; the level error gets ignore.
     */
    private boolean ensureFloorLoaded(int level, int ignore) {
        if (!ensureMallLoaded(ignore + 1)) {
            return false;
        }
        FloorLayer floorLayer = findLevelLayer(level);
        boolean found = floorLayer != null;
        if (!found) {
            onErrorWithStack("Invalid FloorLevel: " + level + ".", ignore);
        }
        return found;
    }

    /**
     * Only stores the views; nothing is loaded until init is called.
     */
    public IndoorNavMap(Context context, MapView mapView, MapControls mapControls, GlSurface glSurface, FrameLayout overlayContainer) {
        super(mapView);
        this.context = context;
        this.mapView = mapView;
        this.controls = mapControls;
        this.glSurface = glSurface;
        this.overlayContainer = overlayContainer;
    }

    @Override
    void resume() {
        this.glSurface.onResume();
        if (this.compass != null) {
            this.compass.start();
        }
    }

    @Override
    void pause() {
        this.glSurface.onPause();
        if (this.compass != null) {
            this.compass.stop();
        }
        // hideLocation would itself report a not-loaded error, so it is called only once the mall
        // is loaded.
        if (this.mallLoaded) {
            hideLocation();
        }
    }

    /**
     * Projects longitude/latitude onto the mall's plane. Degree differences from the mall's
     * reference point become scaled metres, are rotated by interAngle, offset from the bounds
     * point and then divided by ratio. With both latitudes at 0, interAngle 0 and a point 0.001°
     * east, metersPerDegree is about 111319.5, so x is mx()/ratio plus about 111.32. A point to
     * the north gets a smaller y, and the floor level is always 1.
     */
    @Override
    public Location convertToLocation(LngLat lngLat) {
        double lng = lngLat.lng;
        double lat = lngLat.lat;
        double mallLng = this.mall.getLng();
        double mallLat = this.mall.getLat();
        // Length of one degree of longitude in metres at the mean latitude.
        double metersPerDegree = 6378137.0d * (Math.cos(Math.toRadians(lat)) + Math.cos(Math.toRadians(mallLat))) / 2.0d * 2.0d * Math.PI / 360.0d;
        float ratio = this.mall.getRatio();
        double dx = ratio * metersPerDegree * (lng - mallLng);
        // 111319.49079327358 equals 6378137·2π/360, the metres per degree of latitude on that
        // sphere; the minus sign makes y grow southward.
        double dy = -ratio * 111319.49079327358d * (lat - mallLat);
        float interAngle = this.mall.getInterAngle();
        double cos = Math.cos(interAngle);
        double sin = Math.sin(interAngle);
        // With interAngle π/2, a pure dx of 10 becomes (0, -10).
        float rotatedX = (float) ((cos * dx) + (sin * dy));
        float rotatedY = (float) ((dx * (-sin)) + (cos * dy));
        float x = this.mallBounds.mx() + rotatedX;
        return new Location(x / ratio, (this.mallBounds.my() + rotatedY) / ratio, 1);
    }

    /**
     * Scales the location into scene units and passes the same reference point, ratio and
     * interAngle that convertToLocation uses to MallOutlineHandler.transformCoordinates, whose
     * result is read as [lng, lat]. The location's floor level is not used.
     */
    @Override
    public LngLat convertToLngLat(Location location) {
        float ratio = this.mall.getRatio();
        double[] coord = MallOutlineHandler.transformCoordinates(new float[]{location.getX() * ratio, location.getY() * ratio}, this.mallBounds.mx(), this.mallBounds.my(), this.mall.getLng(), this.mall.getLat(), ratio, this.mall.getInterAngle());
        return new LngLat(coord[0], coord[1]);
    }

    /**
     * Starts an asynchronous mall load. All scene objects, listeners and button handlers are
     * created in onSucceed, and the map counts as loaded only when the scene's loader later
     * reports state 2. A failed load is only logged, and because initStarted stays true it is not
     * retried.
     */
    @Override
    public void init(int buildingId) {
        if (!this.initStarted) {
            this.initStarted = true;
            // These MapStyle and MapSettings values are static, so they apply to every map in the
            // process.
            MapStyle.routeLevels = 4;
            MapSettings.farPlane = 5000.0f;
            BuildingCache.loadMall(buildingId, new BuildingCache.Listener() {
                public void onFail() {
                    LogHelper.v("Map", "onFail");
                }

                public void onSucceed(Object obj) {
                    BuildingCache.DataPair dataPair = (BuildingCache.DataPair) obj;
                    LogHelper.v("Map", "onFinish");
                    final IndoorNavMap owner = IndoorNavMap.this;
                    final Mall mall = (Mall) dataPair.second;
                    // The ratio is a divisor in every unit conversion here, so any ratio under
                    // 0.01, including 0 or a negative value, is replaced by 1.
                    if (mall.getRatio() < 0.01f) {
                        mall.setRatio(1.0f);
                    }
                    // Paths store only endpoint ids, so all floors' POPs are merged into one map
                    // to give each path its endpoint objects. An id present on several floors
                    // keeps the last floor's POP, and an unknown id yields null.
                    HashMap<Integer, POP> pops = new HashMap<>();
                    for (Floor floor : mall.getL().values()) {
                        pops.putAll(floor.getPops());
                    }
                    for (Path path : mall.getPs().values()) {
                        path.setPoint1(pops.get(path.getP1()));
                        path.setPoint2(pops.get(path.getP2()));
                    }
                    owner.mall = mall;
                    owner.groundFloor = MallOutlineHandler.getGroundFloor(mall);
                    // Only BG-type shapes on the ground floor count toward the bounds used as the
                    // geographic reference.
                    owner.mallBounds = new AABB();
                    for (Shop shop : owner.groundFloor.getG().values()) {
                        if (shop.getT() == ShapeType.BG.getValue()) {
                            owner.mallBounds.combine(new ShopShape(shop).aabb);
                        }
                    }
                    owner.engine = new MapScene(mall);
                    owner.engine.floorAlpha = 0.5f;
                    owner.scene = new MapController(owner.engine, null, null, null);
                    final MapController controller = owner.scene;
                    MapStyle.iconSize = 48;
                    controller.viewState.compassEnabled = true;
                    controller.viewState.tiltEnabled = false;
                    controller.viewState.rotateEnabled = false;
                    controller.viewState.floorSwitchEnabled = true;
                    controller.interactive = true;
                    // State 1 only notifies the listener. State 2 creates the coordinate converter
                    // before setting mallLoaded, so code gated on mallLoaded can rely on it. Other
                    // states are ignored.
                    controller.loader.loadListener = new MapLoader.LoadListener() {
                        @Override
                        public void onStateChanged(int state) {
                            switch (state) {
                                case 1:
                                    if (IndoorNavMap.this.onLoadListener != null) {
                                        IndoorNavMap.this.onLoadListener.onStartLoading();
                                        return;
                                    }
                                    return;
                                case 2:
                                    IndoorNavMap.this.coordinateConverter = new NavigationBuilder(IndoorNavMap.this.engine);
                                    IndoorNavMap.this.mallLoaded = true;
                                    if (IndoorNavMap.this.onLoadListener != null) {
                                        IndoorNavMap.this.onLoadListener.onLoaded();
                                        IndoorNavMap.this.glSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                                        controller.getEngine().resetFrame();
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Runs after the scene finishes an update. It syncs the public camera, sizes
                    // the marker layer to the surface, then rewrites each marker's position array
                    // in place in scene units: x and y are scaled by ratio, and height is the
                    // floor index times baseScale plus zoomScale, using index 0 for an unknown
                    // level. Example: ratio 2 and a marker at (10, 5) on floor index 1 give {20,
                    // baseScale + zoomScale, 10}.
                    controller.listeners.doneListener = new MapListeners.DoneListener() {
                        @Override
                        public void onDone() {
                            if (IndoorNavMap.this.camera != null) {
                                IndoorNavMap.this.camera.applyCameraState(controller.camera);
                            }
                            IndoorNavMap.this.markerLayer.setViewport(IndoorNavMap.this.glSurface.getWidth(), IndoorNavMap.this.glSurface.getHeight());
                            float ratio = owner.engine.getMall().getRatio();
                            // Under markerLock, as addMarker and removeMarker change the markers.
                            synchronized (IndoorNavMap.this.markerLock) {
                                for (java.util.Map.Entry<Marker, float[]> entry : IndoorNavMap.this.markerOffsets.entrySet()) {
                                    Marker marker = entry.getKey();
                                    float[] position = entry.getValue();
                                    position[0] = marker.getX() * ratio;
                                    position[2] = marker.getY() * ratio;
                                    FloorLayer floorLayer = owner.findLevelLayer(marker.getFloorLevel());
                                    position[1] = (floorLayer != null ? floorLayer.floorIndex : 0) * owner.engine.baseScale + MapStyle.zoomScale;
                                }
                                IndoorNavMap.this.markerLayer.update();
                            }
                        }
                    };
                    controller.listeners.floorChangeListener = new FloorNameCallback(owner, controller);
                    controller.listeners.cameraListener = new CameraEventAdapter(owner);
                    controller.listeners.pickListener = IndoorNavMap.this.pickListener();
                    // The buttons get this handler only here, after the mall data has arrived.
                    IndoorNavMap.this.mapView.floorSwitchButton.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.floorLabel.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.dimensionButton.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.locateButton.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.locateLabel.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.navStartButton.setOnClickListener(IndoorNavMap.this.clickListener);
                    IndoorNavMap.this.mapView.navStartLabel.setOnClickListener(IndoorNavMap.this.clickListener);
                    // The marker batch is built on the controller camera's view-projection matrix.
                    IndoorNavMap.this.markerLayer = new ObjectBatch<>(controller.camera.viewProjectionMatrix);
                    IndoorNavMap.this.glSurface.addRenderNode(controller);
                    IndoorNavMap.this.glSurface.addInputHandler(controller);
                    // routeManager exists only from this point on; navigate needs both it and
                    // coordinateConverter.
                    IndoorNavMap.this.routeManager = new RouteManager(mall);
                }
            });
        }
    }

    /**
     * Before loading, reports an error and returns null; after loading, the same MapCamera is
     * created once and then reused.
     */
    @Override
    public Camera getCamera() {
        if (!ensureMallLoaded(1)) {
            return null;
        }
        if (this.camera == null) {
            this.camera = new MapCamera(this.engine.getMall().getRatio());
        }
        return this.camera;
    }

    /**
     * A null location hides the marker. Otherwise, once the mall and floor are valid, it shows the
     * marker (creating it and the compass on first use) and converts the location to a route
     * point. If a route overlay exists, it finds the nearest same-floor segment to drive route
     * progress and the navigation listener callbacks.
     */
    @Override
    public void setLocation(Location location) {
        // Loop index for the segment scan below; it starts at 1 so that each step pairs point i-1
        // with point i.
        int i = 1;
        if (location == null) {
            hideLocation();
        } else if (ensureMallLoaded(1) && ensureFloorLoaded(location.getFloorLevel(), 1)) {
            if (this.locationMarker == null) {
                this.compass = new CompassDirectionListener(this, this.context);
                // Compass north is aligned with the mall's interAngle, the same angle that
                // convertToLocation uses.
                this.compass.setNorthRadius(this.engine.getMall().getInterAngle());
                this.locationMarker = new LocationMarker(this.scene.getEngine(), this.scene.viewState, this.engine);
                this.locationMarker.prepare();
                this.engine.addLocationMarker(this.locationMarker);
            }
            this.locationMarker.show();
            if (this.followPending) {
                this.scene.viewState.locateMode = 2;
                this.followPending = false;
            }
            this.currentLocation = location;
            final Point2D point = this.coordinateConverter.toPoint2D(location);
            // The compass is restarted for every location because pause and hideLocation stop it.
            this.compass.start();
            this.locationMarker.setPosition(point.getX(), point.getY(), point.getFloorId());
            // routeOverlay is set only on the engine callback after navigate, so tracking starts
            // once the overlay exists; a route of one point has no segment.
            if (this.routeOverlay != null && this.routePoints.size() > 1) {
                // Find the route segment on the current floor that lies closest to the location.
                float[] projection = new float[4];
                float minDistance = Float.MAX_VALUE;
                float segmentProgress = -1.0f;
                Point2D nearestStart = null;
                int nearestIndex = -1;
                while (i < this.routePoints.size()) {
                    Point2D start = this.routePoints.get(i - 1);
                    Point2D end = this.routePoints.get(i);
                    if (point.getFloorId() == start.getFloorId() && point.getFloorId() == end.getFloorId()) {
                        // calculatePoint fills projection, where index 2 is used as the distance
                        // to the segment and index 3 as the position along it. Only a strictly
                        // smaller distance replaces an earlier segment, so ties keep the first.
                        Line.calculatePoint(projection, point, start, end);
                        if (projection[2] < minDistance) {
                            minDistance = projection[2];
                            segmentProgress = projection[3];
                            nearestStart = start;
                            nearestIndex = i - 1;
                        }
                    }
                    i++;
                }
                if (nearestStart != null) {
                    // Progress is given as 1 - segmentProgress, relative to the segment's start
                    // point.
                    this.routeOverlay.setProgress(nearestStart, 1.0f - segmentProgress);
                    // Divided by ratio so it can be compared with the listener's thresholds in
                    // public units. Near-target is checked first, and a distance between the two
                    // thresholds triggers neither callback.
                    final float distance = minDistance / this.engine.getMall().getRatio();
                    if (this.navListener != null) {
                        final float minFarDistanceFromRoute = this.navListener.getMinFarDistanceFromRoute();
                        final float maxNearDistanceToTarget = this.navListener.getMaxNearDistanceToTarget();
                        // Infos are indexed from the end. With 5 infos and nearest segment 1, info
                        // 3 is sent; segments before the first info (steps were dropped) send info 0,
                        // and a route without infos sends none.
                        final int infoIndex = Math.max(0, (this.navigationInfos.size() - 1) - nearestIndex);
                        if (infoIndex < this.navigationInfos.size()) {
                            this.navListener.navigationInfoUpdate(this.navigationInfos.get(infoIndex));
                        }
                        if (distance < maxNearDistanceToTarget) {
                            this.navListener.locationNearToTarget(distance);
                        } else if (distance > minFarDistanceFromRoute) {
                            this.navListener.locationFarFromRoute(distance);
                        }
                    }
                } else if (this.navListener != null) {
                    this.navListener.locationFarFromRoute(Float.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Clearing currentLocation makes navigateTo return null until a new location is set. The
     * marker and compass may not exist yet, hence the null checks.
     */
    @Override
    public void hideLocation() {
        if (ensureMallLoaded(1)) {
            if (this.locationMarker != null) {
                this.locationMarker.hide();
            }
            if (this.compass != null) {
                this.compass.stop();
            }
            this.currentLocation = null;
        }
    }

    /**
     * Routes from the last location passed to setLocation, and returns null if none is shown or
     * the target is invalid.
     */
    @Override
    public List<NavigationInfo> navigateTo(Location location) {
        if (!ensureMallLoaded(1) || this.currentLocation == null || location == null || !ensureFloorLoaded(location.getFloorLevel(), 1)) {
            return null;
        }
        return navigate(this.currentLocation, location);
    }

    /**
     * Computes the route synchronously and returns its step list, which setLocation later reads.
     * The overlay is built only on the engine's next ready callback, so routeOverlay stays null
     * until then. Returns null when the mall is not loaded, either end is null or a floor level is
     * invalid.
     */
    @Override
    public List<NavigationInfo> navigate(Location from, Location to) {
        if (ensureMallLoaded(1) && from != null && to != null && ensureFloorLoaded(from.getFloorLevel(), 1) && ensureFloorLoaded(to.getFloorLevel(), 1)) {
            RouteManager.SingleRoute route = this.routeManager.getRoute(this.coordinateConverter.toPoint2D(from), this.coordinateConverter.toPoint2D(to));
            this.routePoints = route.getVertices();
            this.scene.getEngine().addListener(new MapEngine.EngineCallback() {
                @Override
                public void onReady(GlRenderer glRenderer) {
                    // cancelNavigation may have run before this, leaving no route to draw.
                    if (IndoorNavMap.this.routePoints == null) {
                        return;
                    }
                    IndoorNavMap.this.routeOverlay = new RouteModel(IndoorNavMap.this.scene.getEngine(), IndoorNavMap.this.engine, IndoorNavMap.this.routePoints, IndoorNavMap.this.engine.getFloorIndexMap(), true);
                    glRenderer.resetFrame();
                }
            });
            this.navigationInfos = this.coordinateConverter.buildNavigationInfos(route);
            return this.navigationInfos;
        }
        return null;
    }

    /**
     * Clearing routeOverlay and routePoints stops progress tracking at once, and a still-pending
     * overlay callback from navigate then draws nothing. The drawn route is removed on the engine
     * callback. navigationInfos is kept but goes unused without an overlay.
     */
    @Override
    public void cancelNavigation() {
        if (ensureMallLoaded(1)) {
            this.routeOverlay = null;
            this.routePoints = null;
            this.scene.getEngine().addListener(new MapEngine.EngineCallback() {
                @Override
                public void onReady(GlRenderer glRenderer) {
                    IndoorNavMap.this.scene.clearRoute(IndoorNavMap.this.scene.getEngine());
                }
            });
        }
    }

    /**
     * Each marker gets its own MarkerViewCallback and a zeroed position array, which is handed to
     * markerLayer.add and filled on the next done callback. The value 4 is passed as ignore to the
     * error reports.
     */
    @Override
    protected void _addMarker(Marker marker, Map.MarkerCallback markerCallback) {
        if (this.scene != null) {
            // scene is null until the load succeeds, hence the check; this frame reset happens
            // before the marker is validated.
            this.scene.getEngine().resetFrame();
        }
        if (ensureMallLoaded(4) && ensureFloorLoaded(marker.getFloorLevel(), 4)) {
            synchronized (this.markerLock) {
                float[] position = new float[3];
                this.markerOffsets.put(marker, position);
                this.markerLayer.add(marker, position, new MarkerViewCallback(this, markerCallback));
            }
        }
    }

    /**
     * Removes the marker from the batch and from both maps under the same lock the done listener
     * iterates with.
     */
    @Override
    protected void _removeMarker(Marker marker) {
        if (ensureMallLoaded(4)) {
            synchronized (this.markerLock) {
                this.markerLayer.remove(marker);
                this.markerOffsets.remove(marker);
                this.markerViews.remove(marker);
            }
        }
    }

    /**
     * Does what _removeMarker does, for every marker at once.
     */
    @Override
    protected void _removeAllMarkers() {
        if (ensureMallLoaded(4)) {
            synchronized (this.markerLock) {
                this.markerLayer.clear();
                this.markerOffsets.clear();
                this.markerViews.clear();
            }
        }
    }
}
