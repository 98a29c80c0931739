/*
 * Builds and drives the root scene of a mall map. The constructor reads the mall's view rules and
 * starts one ShopShapeJob per floor. build, called once on the GL thread, sizes the scene, fills
 * the glyph atlas, sorts floors by level and indexes shops, points and paths. It then turns each
 * floor's shape result into a FloorLayer and hangs paths and PONs on the ShopShapeRenderer of
 * their shop. render runs every frame after build: it pushes ViewState into the helper nodes and
 * reports mode changes to the ModeNotifier's relay. shapeJobsByFloor is shared with FloorLayerJob
 * and is dropped once every floor layer exists.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;
import com.renronor.model.map.POI;
import com.renronor.model.map.PON;
import com.renronor.model.map.POP;
import com.renronor.model.map.Path;
import com.renronor.model.map.Shop;
import com.renronor.model.map.fs.POFS;
import com.renronor.model.map.type.ShapeType;
import com.renronor.model.map.view.LovRule;
import com.renronor.model3d.AABB;
import com.renronor.model3d.ShopShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Корневой узел 3D-сцены карты: этажи, маршруты и вспомогательные слои.
 */
public final class MapScene extends SceneNode {
    /**
     * Fallback shop rules: two rules of four floats each. With these, maxLimit is computed from
     * 0.99 (index 3) and minLimit from 0.0 (index 4).
     */
    private static float[] defaultShopRules = new float[]{0.7f, 0.8f, 0.9f, 0.99f,
            0.0f, 0.1f, 0.3f, 0.7f};

    /** Базовый масштаб: (ширина + высота) / 4 * MapSettings.outlineWidth, не меньше 100. */
    public float baseScale = 100;

    public MapConfig config;
    public ViewState state;
    public ModeNotifier modeNotifier;

    /**
     * Last modes handed to the relay; render compares them with the ViewState on every frame.
     */
    private int lastDisplayMode = 0;
    private int lastLocateMode = 0;
    /**
     * Relies on the holders created in build, so it must only run after build. The heat, histogram
     * and correlation holders are switched off on every frame, whatever the state holds.
     */
    @Override
    protected final void render(RenderContext context, Camera camera) {
        pathHolder.applyParams(state.params);
        fsPathHolder.applyParams(state.viewParams);

        heatHolder.setEnabled(false);
        histogramHolder.setEnabled(false);
        correlationHolder.setEnabled(false);

        // Tilt target is nonzero only in dimension mode 1 (2D).
        tiltAnimation.setValue(this.state.displayMode == 1 ? 1.5607964f : 0f);

        if (this.overlayLayer != null)
            this.overlayLayer.setEnabled(false);
        if (this.labelLayer != null)
            this.labelLayer.setEnabled(this.state.labelsVisible);

        // Listeners hear only changes; since lastDisplayMode starts at 0, an initial mode of 0 is
        // never reported. The same holds for the locate mode.
        if (lastDisplayMode != this.state.displayMode) {
            lastDisplayMode = this.state.displayMode;
            // With no relay the report is skipped, but lastDisplayMode is already updated, so that
            // change is not reported on a later frame either.
            if (this.modeNotifier.modeRelay != null) this.modeNotifier.modeRelay.setDimensionMode(lastDisplayMode);
        }

        if (lastLocateMode != this.state.locateMode) {
            lastLocateMode = this.state.locateMode;
            if (this.modeNotifier.modeRelay != null) this.modeNotifier.modeRelay.setLocateMode(lastLocateMode);
        }

        // Children render only after the holders, the tilt and the mode reports have been updated
        // for this frame.
        super.render(context, camera);
    }

    /**
     * Union of every floor layer's bounds, grown in build as each layer is attached.
     */
    public final AABB bounds = new AABB();

    private boolean built;
    /**
     * Animated tilt whose target value render sets on every frame.
     */
    private FloatBox tiltAnimation = new FloatBox(0.0f);

    private EmptyNode pathHolder;
    private EmptyNode fsPathHolder;
    private EmptyNode histogramHolder;
    private EmptyNode correlationHolder;
    private EmptyNode heatHolder;
    private EmptyNode selectedPopHolder;
    private EmptyNode selectedPofsHolder;

    public TextAtlas glyphAtlas;

    private SceneNode overlayLayer;
    private SceneNode labelLayer;

    /**
     * Replaced by value 0 of the first floor rule when the mall's view rule has one.
     */
    public float floorAlpha = 0.8f;
    public int shopRuleCount = 2;
    public float[] shopRuleValues = defaultShopRules;
    /**
     * Both limits stay -1 when the mall has no view rule; otherwise applyViewRule sets them
     * through computeScale.
     */
    public float minLimit = -1;
    public float maxLimit = -1;

    private Mall mall;
    private ArrayList<FloorLayer> floorViews;
    private HashMap<Integer, Integer> floorIndexById;

    public final ArrayList<FloorLayer> getFloorViews(){
        return this.floorViews;
    }

    /** Индексы этажей (id -> index), упорядоченные по уровню этажа */
    public final HashMap<Integer, Integer> getFloorIndexMap() {
        return this.floorIndexById;
    }
    public final Mall getMall() {
        return mall;
    }
    /**
     * Turns a rule value into a distance: (W + H) / tan(π/8) × (1 − scale). Example: W 300 and H
     * 100 give 400 / 0.4142 ≈ 965.7. A value of 0.99 then yields about 9.7, and 0.0 yields about
     * 965.7.
     */
    private float computeScale(float scale) {
        float v = (float) ((mall.getW().intValue() + mall.getH().intValue()) / Math.tan(Math.PI / 8));
        return (1f - scale) * v;
    }
    /**
     * Shop rules are packed four floats per rule. maxLimit uses value 3 of the first rule and
     * minLimit uses value 0 of the last; with 3 rules that is index 8. The defaults apply when no
     * shop rule list, or an empty one, is given.
     */
    private void applyViewRule(Mall mall) {
        // Without a view rule, floorAlpha and the shop rules keep their defaults, and neither
        // limit is computed.
        if(mall.getViewRule()!=null) {
            List<LovRule> li = mall.getViewRule().getFloorRule();
            if(li!=null && li.size()>0){
                 floorAlpha = li.get(0).get(0);
            }
            List<LovRule> lr = mall.getViewRule().getShopRule();
            if(lr!=null && lr.size()>0){
                shopRuleCount = lr.size();
                // A fresh array replaces the reference to the shared static defaults, so
                // defaultShopRules itself is never written.
                shopRuleValues = new float[shopRuleCount<<2];
                for(int i=0;i!=shopRuleCount;i++){
                    LovRule rule = lr.get(i);
                    shopRuleValues[i << 2] = rule.get(0);
                    shopRuleValues[(i << 2) + 1] = rule.get(1);
                    shopRuleValues[(i << 2) + 2] = rule.get(2);
                    shopRuleValues[(i << 2) + 3] = rule.get(3);
                }
            }
            maxLimit = computeScale(shopRuleValues[3]);
            minLimit = computeScale(shopRuleValues[(shopRuleCount<< 2) - 4]);
        }
    }
    public MapScene(Mall mall) {
        // No parent, as this is the scene root; the mall name becomes the node name.
        super(null, mall.getNm());
        this.mall = mall;
        built = false;
        applyViewRule(this.mall);
        for(Floor f : mall.getL().values()){
            ShopShapeJob shapeJob = new ShopShapeJob(this, f);
            this.shapeJobsByFloor.put(f, shapeJob);
        }
        // Jobs start only after every floor has its entry, so the map is complete before any job
        // runs.
        for(SimpleBackgroundJob<HashMap<Shop, ShopShape>> b : this.shapeJobsByFloor.values()){
            b.execute();
        }
    }


    /**
     * Floor to its shop-shape job, read by build and by FloorLayerJob. It is set to null at the
     * end of build, so nothing may read it after build.
     */
    HashMap<Floor, SimpleBackgroundJob<HashMap<Shop, ShopShape>>> shapeJobsByFloor = new HashMap<>();
    /**
     * Runs on the GL thread, after config, state and modeNotifier are set and
     * MapSettings.applyConfig has run.
     */
    public final void build(Renderer host, Camera camera) {
        // A second call does nothing; built becomes true only after the floor layers and holders
        // are attached.
        if (built) return;

        if (config.profiler != null)
            config.profiler.setLevel(1);


        System.currentTimeMillis();

        // Example: W 1000, H 1000 and outlineWidth 0.5 give 500 × 0.5 = 250. W 200 and H 200 give
        // 50, which is raised to 100.
        float scale = ((mall.getW() + mall.getH()) * 0.25f);

        float s = scale * MapSettings.outlineWidth;
        baseScale = (s < 100 ? 100 : s);

        // The holders are created here but added to children only after the floor layers, so they
        // follow those layers in child order.
        pathHolder = new EmptyNode(this, "PathModelHolder");
        fsPathHolder = new EmptyNode(this, "FSPathModelHolder");
        histogramHolder = new EmptyNode(this, "HistogramModelHolder");
        correlationHolder = new EmptyNode(this, "correlationModelHolder");
        heatHolder = new EmptyNode(this, "HeatDiagramHolder");
        selectedPopHolder = new EmptyNode(this, "SelectedPopModelHolder");
        selectedPofsHolder = new EmptyNode(this, "SelectedPofsModelHolder");

        // Reads MapSettings values, so MapSettings.applyConfig must have run first.
        glyphAtlas = new TextAtlas(host.rendererResources, MapSettings.segmentCount, MapSettings.defaultColor, MapSettings.useShadows, MapSettings.clearColor);
        // Pick colours restart before any marker of this build asks for one.
        this.pickRegistry.reset();

        glyphAtlas.addCharacters("0123456789abcdefghijklmonpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_=+\\|()*&^%$#@!`~,./<>?;':\"儿童孩子家长成人爸妈 ");

        // Shop names are added, and the atlas is built, only when buildGlyphs is set; otherwise
        // only the base characters are added and buildAtlas is not called here.
        if (config.buildGlyphs) {

            for (Floor floor : mall.getL().values()) {


                for (Shop shop : floor.getG().values()) {
                    String shopName = shop.getNm();
                    if (shopName != null)
                        glyphAtlas.addCharacters(shopName);
                }
            }

            glyphAtlas.buildAtlas(host);
        }
        // The placeholder is always the first child.
        SceneNode placeholder = new SceneNode(this, "placeholder");
        this.children.add(placeholder);

        ArrayList<Floor> sortedFloors = new ArrayList<Floor>();
        this.floorIndexById = new HashMap<Integer, Integer>();
        HashMap<Integer, Floor> floorsById;
        if ((floorsById = mall.getL()) != null) {
            for (Map.Entry<Integer, Floor> entry : floorsById.entrySet())
                sortedFloors.add(entry.getValue());
        }


        // Ascending level. Collections.sort is stable, so floors with equal levels keep the floor
        // map's iteration order.
        Collections.sort(sortedFloors, new Comparator<Floor>() {
            @Override
            public int compare(Floor first, Floor second) {
                int left = first.getLevel();
                int right = second.getLevel();

                if (left < right)
                    return -1;
                if (left == right)
                    return 0;
                return 1;

            }
        });

        // Example: floors at levels -1, 1 and 2 map their ids to 0, 1 and 2. The same number is
        // later passed to each FloorLayer as its level.
        for (int k = 0; k < sortedFloors.size(); k = k + 1)
            floorIndexById.put(sortedFloors.get(k).getId(), k);

        // Runs before any FloorLayer is created, so shopsById, poiByShopId and the resolved path
        // endpoints exist while the layers are built.
        indexMallData();

        int level = 0;

        this.floorViews = new ArrayList<FloorLayer>(sortedFloors.size());
        // Every floor job starts before any result is read. Results are gathered in start order,
        // so floorViews and children stay in level order on both branches.
        if (config.useFloorJobs) {
            List<SimpleBackgroundJob> saved = new ArrayList<SimpleBackgroundJob>();
            for (Floor floor : sortedFloors) {
                FloorLayerJob job = new FloorLayerJob(this, floor, host, level++);

                saved.add(job);
                job.execute();
            }

            for (SimpleBackgroundJob job : saved) {
                FloorLayer floorLayer = (FloorLayer) job.getResult();

                floorViews.add(floorLayer);
                this.children.add(floorLayer);
                this.bounds.combine(floorLayer.bounds);
            }
        } else {
            for (Floor floor : sortedFloors) {

                int currentLevel = level++;
                // Same source FloorLayerJob reads: this floor's shape-job result.
                HashMap<Shop, ShopShape> formCache = shapeJobsByFloor.get(floor).getResult();

                FloorLayer floorLayer = new FloorLayer(host, this, floor, currentLevel, formCache);

                floorViews.add(floorLayer);
                this.children.add(floorLayer);
                this.bounds.combine(floorLayer.bounds);
            }
        }

        // Cleared only after every floor layer has been made from it; any FloorLayerJob must have
        // read it before this point.
        shapeJobsByFloor = null;

        Map<Integer, Path> paths = mall.getPs();
        if (paths != null) {
            for (Map.Entry<Integer, Path> entry : paths.entrySet()) {
                Path path = entry.getValue();

                // A shop id of 0 means the path has no shop. Paths whose shop is unknown, or whose
                // shop has no renderer, are skipped as well.
                if (path.getShopId() == 0)
                    continue;

                Shop shop = this.shopsById.get(path.getShopId());
                if (shop == null)
                    continue;

                ShopShapeRenderer mesh = this.shopShapes.get(shop);
                if (mesh == null)
                    continue;

                // The endpoints were resolved in indexMallData and are null when the path's point
                // id had no POP.
                mesh.paths.add(path);
                mesh.pops.add(path.getPoint1());
                mesh.pops.add(path.getPoint2());
            }
        }

        // Each PON goes to its shop's renderer. PONs with an unknown shop id, or with a shop that
        // has no renderer, are dropped.
        for (FloorLayer floorLayer : floorViews) {

            Floor f = floorLayer.floor;
            
            HashMap<Integer, PON> pons = f.getPons();
            if (pons != null) {
                for (PON pon : pons.values()) {
                    Shop shop = this.shopsById.get(pon.getShopId());
                    if (shop == null)
                        continue;

                    ShopShapeRenderer mesh = this.shopShapes.get(shop);
                    if (mesh == null)
                        continue;

                    mesh.pons.add(pon);
                }
            }
        }

        mall.getPs();

        mall.getFsps();


        children.add(pathHolder);
        children.add(fsPathHolder);
        children.add(histogramHolder);
        children.add(correlationHolder);
        children.add(heatHolder);
        children.add(selectedPopHolder);
        children.add(selectedPofsHolder);


        // Set before the listener is registered; compact runs once the renderer reports it is
        // ready.
        built = true;

        host.addListener(new MapEngine.EngineCallback() {
            @Override
            public void onReady(GlRenderer engine) {
                System.currentTimeMillis();
                MapScene.this.compact();
            }
        });
    }

    /**
     * Shop to its renderer, looked up in build to attach paths, points and PONs.
     */
    public final HashMap<Shop, ShopShapeRenderer> shopShapes = new HashMap<Shop, ShopShapeRenderer>();
    public final PickColorRegistry pickRegistry = new PickColorRegistry();
    /**
     * Marker per target object. ShopMarker registers itself here while holding a lock on this map,
     * and a later marker for an equal target replaces the earlier one.
     */
    public final HashMap<Object, ShopMarker> viewsByTarget = new HashMap<Object, ShopMarker>();

    /**
     * Shops of every floor by id; a duplicate id met later replaces the earlier shop.
     */
    public HashMap<Integer, Shop> shopsById;
    private HashMap<Integer, Shop> structureShops;

    private HashMap<Integer, Path> pathsById;

    private HashMap<Integer, POP> popsById;

    private HashMap<Integer, POFS> pofsById;

    /**
     * Merges per-floor maps into scene-wide ones. For a duplicate id across floors, the floor
     * visited last wins, because putAll and put overwrite.
     */
    private void indexMallData() {

        HashMap<Integer, Floor> floors = mall.getL();

        popsById = new HashMap<Integer, POP>();
        for (Floor floor : floors.values()) {
            Map<Integer, POP> floorPops;

            if ((floorPops=floor.getPops())!= null)
                popsById.putAll(floorPops);
        }

        this.pofsById = new HashMap<Integer, POFS>();
        for (Floor floor : floors.values()) {
            Map<Integer, POFS> floorPofs = floor.getPofs();

            if (floorPofs != null)
                this.pofsById.putAll(floorPofs);
        }

        shopsById = new HashMap<Integer, Shop>();
        structureShops = new HashMap<Integer, Shop>();
        for (Floor floor : mall.getL().values()) {
            for(Shop shop : floor.getG().values()){

                if (shop != null) {
                    shopsById.put(shop.getId(), shop);

                    if (shop.getT() == ShapeType.STR.getValue() && shop.getType() != 109)
                        structureShops.put(shop.getId(), shop);
                }
            }
        }
        // This is the mall's own map, so the endpoint resolution below updates the Path objects
        // the mall holds.
        pathsById = mall.getPs();
        if (pathsById != null) {
            for (Map.Entry<Integer, Path> entry : pathsById.entrySet()) {
                Path currentPath = entry.getValue();

                currentPath.setPoint1(popsById.get(currentPath.getP1()));
                currentPath.setPoint2(popsById.get(currentPath.getP2()));
            }
        }
        // One POI per shop id. When a shop has several POIs, the last one visited is kept, and
        // ShopMarker takes its marker position and location from it.
        poiByShopId = new HashMap<Integer, POI>();
        for (Floor floor : floors.values()) {
            HashMap<Integer, POI> pois = floor.getPois();

            if (pois != null) {
                for (POI poi : pois.values()) {
                    poiByShopId.put(poi.getShopId(), poi);
                }
            }
        }
    }

    public HashMap<Integer, POI> poiByShopId;

    /** The my-location marker joins the scene at the next frame. */
    public final void addLocationMarker(SceneNode marker) {
        addChild(marker);
    }
}
