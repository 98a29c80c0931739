/*
 * Builds and drives the scene subtree for one floor. The constructor sorts the floor's shops by
 * shape type into background, empty, marker and view-level groups. It turns the grouped shops into
 * batched fill, strip and edge meshes plus logo and name billboards, and appends the resulting
 * nodes to children in a fixed order. On each frame, render reads the scene's ViewState to switch
 * nodes on or off, fills the selected-shop node and writes alphaValue[0]. render may also reset
 * the shared selectionType to 1.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Floor;
import com.renronor.model.map.POI;
import com.renronor.model.map.POSE;
import com.renronor.model.map.Shop;
import com.renronor.model.map.type.IcoType;
import com.renronor.model.map.type.ShapeType;
import com.renronor.model.map.type.ShopType;
import com.renronor.model.pgm.sec.type.JzxfssxtType;
import com.renronor.model3d.AABB;
import com.renronor.model3d.ShopShape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FloorLayer extends SceneNode {
    // Fields
    private RenderContext context;
    private final MapScene scene;
    public final Floor floor;
    public final float height;
    public final int floorIndex;
    /**
     * Renderers of STR, DSBLD and REGION shops that have a shape, taken from shopsById; render
     * walks them to force nearby labels visible.
     */
    private ArrayList<ShopShapeRenderer> shopNodes;
    /**
     * These three lists are indexed by view level and each gets levelCount entries, which is at
     * least shopRuleCount, so render's get(i) stays in range.
     */
    private List<SceneNode> floorShopNodes;
    private List<SceneNode> shopIconNodes;
    private List<SceneNode> shopNameNodes;
    /**
     * render overwrites these matrices in place with set, so the values arrays bound to shader
     * uniforms in the constructor keep receiving each frame's data.
     */
    private Matrix4 viewMatrix = new Matrix4();
    private Matrix4 projectionMatrix = new Matrix4();
    private Matrix4 worldMatrix = new Matrix4();
    private Matrix4 mvpMatrix = new Matrix4();
    private Matrix4 offsetMatrix = new Matrix4();
    public final AABB bounds = new AABB();
    private ArrayList<ShopShape> shopShapes = new ArrayList<>();
    /**
     * One-element array wrapped by alphaUniform, which is bound as cAlpha to the edge, shop,
     * color, empty-fill, logo, label and marker shaders; render writes 0.3 to fade the floor or
     * 1.0 for full opacity.
     */
    private final float[] alphaValue = {1.0F};
    private ShaderValue alphaUniform = new ShaderValue(alphaValue);

    // Functions
    @Override
    protected final void render(RenderContext renderContext, Camera camera) {
        ViewState enums = this.scene.state;
        viewMatrix.set(camera.viewMatrix);
        projectionMatrix.set(camera.projectionMatrix);
        worldMatrix.set(camera.viewProjectionMatrix);
        // shift grows with the vertical gap between the camera target and this floor, divided by
        // farPlane. Example: targetY 0, height 10 and farPlane 500 give a shift of 0.02. mvpMatrix
        // is combined with a 0.02 Y translation, and offsetMatrix is then reset to 0.04, the value
        // edgeShader reads as cMatrixW.
        float shift = Math.abs(camera.targetY - this.height) / MapSettings.farPlane;
        offsetMatrix.setTranslation(0, shift, 0);
        mvpMatrix.set(camera.viewProjectionMatrix);
        mvpMatrix.multiply(mvpMatrix, offsetMatrix);
        offsetMatrix.setTranslation(0, shift + shift, 0);
        // Global switches come first; the loop below may override picons and the per-level icon
        // and name nodes when something is selected.
        picons.setEnabled(enums.showPicons);
        routeFlatNode.setEnabled(enums.showRoutes);
        routeUpNode.setEnabled(enums.showRoutes);
        // routeDownNode is also hidden whenever displayMode is 3, even with routes shown;
        // downTunnelNode below follows the same rule.
        routeDownNode.setEnabled(enums.showRoutes && enums.displayMode != 3);
        for (int i = 0; i != scene.shopRuleCount; i++) {
            floorShopNodes.get(i).setEnabled(enums.floorEnabled[i]);
            shopIconNodes.get(i).setEnabled(enums.iconEnabled[i]);
            shopNameNodes.get(i).setEnabled(enums.nameEnabled[i]);
            // With a selection, picons follow the level-0 icon or name highlight. On floors other
            // than the current one, the names, icons and picons of every level are hidden, while
            // shop fills still follow floorEnabled.
            if (enums.hasSelection) {
                if(i == 0) {
                    picons.setEnabled(enums.iconHighlights[i] ||enums.nameHighlights[i]);
                }
                if (enums.currentFloor != this) {
                    shopNameNodes.get(i).setEnabled(false);
                    shopIconNodes.get(i).setEnabled(false);
                    if(i == 0) {
                        picons.setEnabled(false);
                    }
                }
            }
        }
        // Force nearby labels visible on the selected layer
        if (enums.hasSelection && enums.currentFloor == this) {
            float radius = camera.distance;
            for(int i = 0,len = shopNodes.size(); i < len; i++) {
                ShopShapeRenderer renderer = shopNodes.get(i);
                ScreenSizeNode labelNode = renderer.labelNode;
                if (labelNode != null) {
                    labelNode.forceVisible = (Math.hypot(labelNode.position[0] - camera.eyeX, labelNode.position[2] - camera.eyeZ) < radius);
                }

            }
        }

        enums = this.scene.state;
        // selectedTypeNode is disabled and emptied each frame, and nothing in render enables it
        // again.
        selectedTypeNode.setEnabled(false);
        selectedTypeNode.children.clear();

        int viewMode = enums.displayMode;

        upTunnelNode.setEnabled(enums.showTunnels);
        downTunnelNode.setEnabled(enums.showTunnels && viewMode != 3);

        // Selection type 5 is a selected shop. While its view level is enabled, or no shop is
        // held, only the floor whose id matches the shop's floor shows it, and every floor fades
        // to 0.3. If its level is disabled, selectionType drops to 1 on the shared state, so
        // floors rendered later take the last branch.
        if (enums.selectionType == 5) {
            ShopShapeRenderer selectedShop = enums.selectedShop;
            if (selectedShop == null || enums.floorEnabled[selectedShop.viewLevel]) {
                if(selectedShop == null || selectedShop.shop.getFloorId() != this.floor.getId()) {
                    this.selectedShopNode.disable();
                    this.selectedShopNode.children.clear();
                } else {
                    this.selectedShopNode.enable();
                    this.selectedShopNode.children.clear();
                    this.selectedShopNode.children.add(selectedShop);
                }
                this.alphaValue[0] = 0.3f;
            } else {
                enums.selectionType = 1;
                this.selectedShopNode.disable();
                this.selectedShopNode.children.clear();
                this.alphaValue[0] = 1.0f;
            }
        } else if(enums.selectionType == 4) {
            ShopMarker marker = enums.selectedMarker;
            if (marker == null || picons.active || marker.getTargetFloorId() != floor.getId()) {

                if(marker == null || marker.getTargetFloorId() != floor.getId()) {
                    this.selectedShopNode.disable();
                    this.selectedShopNode.children.clear();
                } else {
                    this.selectedShopNode.enable();
                    this.selectedShopNode.children.clear();
                    this.selectedShopNode.children.add(marker);
                }
                this.alphaValue[0] = 0.3f;
            } else {
                enums.selectionType = 1;
                this.selectedShopNode.disable();
                this.selectedShopNode.children.clear();
                this.alphaValue[0] = 1.0f;
            }
        } else {
            // With no shop or marker selection, selectedShopNode is disabled without clearing its
            // children. With dimOthers set, every floor except currentFloor is drawn at 0.3.
            this.selectedShopNode.disable();
            if (enums.dimOthers && enums.currentFloor != this) {
                this.alphaValue[0] = 0.3f;
            } else {
                this.alphaValue[0] = 1.0f;
            }
        }
    }

    @Override
    public final void applyParams(ListMap<RenderPass, RenderConfig> params) {
        // A floor other than currentFloor passes nothing on to its subtree unless displayMode is
        // 3.
        if (this.scene.state.displayMode == 3 || this.scene.state.currentFloor == this) {
            super.applyParams(params);
        }
    }

    public FloorLayer(RenderContext context, MapScene scene, Floor floor, int floorIndex, HashMap<Shop, ShopShape> shapes) {
        super(scene, floor.getNm());
        this.context = context;
        this.scene = scene;
        getParam(context, "draw");
        // emptyShader and shopShader load the same shader file as separate instances; only
        // shopShader gets the light direction, light power and color bound here.
        ShaderBase emptyShader = new ShaderBase(context, this, "shader_color_light2.txt");
        ShaderBase edgeShader = new ShaderBase(context, this, "shader_edge.txt");
        ShaderBase shopShader = new ShaderBase(context, this, "shader_color_light2.txt");
        ShaderBase colorShader = new ShaderBase(context, this, "shader_color.txt");
        ShaderBase pickShader = new ShaderBase(context, this, "shader_color_buffer_pick.txt");
        edgeShader.binder.bind(alphaUniform, "cAlpha");
        edgeShader.binder.bind(new ShaderValue(offsetMatrix.values), "cMatrixW");
        edgeShader.binder.bind(new ShaderValue(viewMatrix.values), "cMatrixV");
        edgeShader.binder.bind(new ShaderValue(projectionMatrix.values), "cMatrixP");
        shopShader.binder.bind(alphaUniform, "cAlpha");
        shopShader.binder.bind(new ShaderValue(MapSettings.lightDirection), "cLightDirection");
        shopShader.binder.bind(new ShaderValue(ShopShapeRenderer.lightPower), "cPower");
        colorShader.binder.bind(alphaUniform, "cAlpha");
        // pickShader is bound to PRIMARY_ALPHA rather than alphaUniform, so render's fading writes
        // do not reach it.
        pickShader.binder.bind(ShaderValue.PRIMARY_ALPHA, "cAlpha");
        colorShader.binder.bind(new ShaderValue(Color.fromArgb(MapStyle.colorYellow)), "cColor");
        shopShader.binder.bind(new ShaderValue(Color.fromArgb(MapStyle.colorYellow)), "cColor");
        // cMatrixWVP is bound to shopShader and colorShader only when glVersion is 2; mvpMatrix
        // carries the per-floor offset that render computes.
        if (ShopShapeRenderer.glVersion == 2) {
            shopShader.binder.bind(new ShaderValue(mvpMatrix.values), "cMatrixWVP");
            colorShader.binder.bind(new ShaderValue(mvpMatrix.values), "cMatrixWVP");
        }
        iconBatch = new QuadMesh(context, this);
        billboardShader = new ShaderBase(context, parent, "shader_billboard.txt");
        billboardPickShader = new ShaderBase(context, this, "shader_billboard_pick.txt");
        this.floor = floor;
        this.floorIndex = floorIndex;
        // Floors stack by index: floor 3 with baseScale 4 sits at height 12, the base for every
        // shape, logo and label on it.
        this.height = floorIndex * scene.baseScale;
        this.routeFlatNode = new SceneNode(this, "route_flat");
        routeUpNode = new SceneNode(this, "route_up");
        routeDownNode = new SceneNode(this, "route_down");
        upTunnelNode = new SceneNode(this, "up tunnels");
        downTunnelNode = new SceneNode(this, "down tunnels");
        Map shopMap = floor.getG();
        HashMap shopsById = new HashMap<>(shopMap.size());
        this.shopNodes = new ArrayList<>(shopMap.size());
        // At least three levels are built even when shopRuleCount is smaller; every list indexed
        // by a renderer's viewLevel has exactly levelCount entries.
        int levelCount = Math.max(scene.shopRuleCount, 3);
        // Per view level: shop type -> shops of that type
        List typeGroups = new ArrayList<>(levelCount);
        for (int level = 0; level != levelCount; level++) {
            typeGroups.add(new HashMap());
        }
        this.floorShopNodes = new ArrayList<>();
        new ArrayList<>();
        this.shopIconNodes = new ArrayList<>();
        shopNameNodes = new ArrayList<>();
        List levelNames = new ArrayList<>();
        List levelPois = new ArrayList<>();
        // picons must exist before the shop loop, because addMarker appends to its children.
        this.picons = new SceneNode(this, "picons") {
            // Kept across calls and reallocated only when it is smaller than children plus own
            // passes.
            private ScreenSizeNode[] sorted = null;

            @Override
            protected final void applyParams(ListMap<RenderPass, RenderConfig> params) {
                if (this.sorted == null || this.sorted.length < renderPasses.size() + children.size()) {
                    this.sorted = new ScreenSizeNode[renderPasses.size() + children.size()];
                }
                // Each child contributes its first render pass, cast to ScreenSizeNode; ShopMarker
                // children are forced visible on every call.
                for (int index = 0; index < children.size(); index++) {
                    SceneNode child;
                    ScreenSizeNode node = (ScreenSizeNode) (child = children.get(index)).renderPasses.get(0);
                    this.sorted[index] = node;
                    if (child instanceof ShopMarker) {
                        node.forceVisible = true;
                    }
                }
                // Own render passes follow the children's in the array, which is then sorted by
                // SCALE_ORDER, farthest first, and applied in that order.
                int index = 0;
                int size = children.size();
                while (index < renderPasses.size()) {
                    this.sorted[size] = (ScreenSizeNode) renderPasses.get(index);
                    index++;
                    size++;
                }
                java.util.Arrays.sort(this.sorted, FloorLayer.SCALE_ORDER);
                ScreenSizeNode[] nodes;
                int length = (nodes = this.sorted).length;
                for (int i = 0; i < length; i++) {
                    nodes[i].applyPasses();
                }
            }
        };
        children.add(downTunnelNode);
        children.add(routeDownNode);
        SceneNode emptyNode;
        (emptyNode = new SceneNode(this, "EMPTY")).getParam(context, "draw").bind(new ShaderValue(mvpMatrix.values), "cMatrixWVP");
        SceneNode backgroundNode = new SceneNode(this, "BG");
        children.add(emptyNode);
        children.add(backgroundNode);
        // Shops are routed by type: BG shops with a shape go to backgroundNode, PICON shops become
        // markers, EMPTY shops with a shape go to emptyNode, and STR, DSBLD and REGION shops with
        // a shape are grouped by view level; any other type is dropped.
        for (Map.Entry entry : (Set<Map.Entry>) shopMap.entrySet()) {
            Shop shop;
            if ((shop = (Shop) entry.getValue()).getT() == ShapeType.BG.getValue()) {
                if (shop.getShape() != null) {
                    ShopShapeRenderer renderer;
                    (renderer = new ShopShapeRenderer(scene, this, shop, this.height, shapes.get(shop))).buildMesh(!renderer.shape.clockwise, renderer.elevation, renderer.depth);
                    renderer.createBuffers(context);
                    // BG shapes are drawn with a null binder, and in this constructor they alone
                    // feed shopShapes and the floor's bounds.
                    renderer.drawShape(context, alphaUniform, shopShader, colorShader, pickShader, edgeShader, null);
                    shopShapes.add(renderer.shape);
                    bounds.combine(renderer.bounds);
                    backgroundNode.children.add(renderer);
                }
                continue;
            }
            if (shop.getT() != ShapeType.STR.getValue() && shop.getT() != ShapeType.DSBLD.getValue()
                    && shop.getT() != ShapeType.REGION.getValue()) {
                if (shop.getT() == ShapeType.PICON.getValue()) {
                    if (scene.config.showIcons) {
                        addMarker(shop, IcoType.get(shop.getIco()).getName().toLowerCase());
                    }
                    continue;
                }
                // EMPTY shops without a shape are skipped, as BG ones are.
                if (shop.getT() == ShapeType.EMPTY.getValue() && shop.getShape() != null) {
                    ShopShapeRenderer renderer;
                    (renderer = new ShopShapeRenderer(scene, this, shop, this.height, shapes.get(shop))).buildMesh(!renderer.shape.clockwise, renderer.elevation, renderer.depth);
                    renderer.createBuffers(context);
                    // Passes are added only when both meshes exist and the shape has triangles;
                    // otherwise the renderer joins emptyNode with no passes. The outline is bound
                    // to SECONDARY_ALPHA, not alphaUniform.
                    if (renderer.fillMesh != null && renderer.outlineMesh != null && renderer.hasTriangles) {
                        RenderNode fillNode = new RenderNode(context, renderer, renderer.fillDraw).bindShader(context, "draw", emptyShader).setUniform(alphaUniform, "cAlpha");
                        RenderNode outlineNode = new RenderNode(context, renderer, renderer.outlineDraw).bindShader(context, "draw", emptyShader).setUniform(ShaderValue.SECONDARY_ALPHA, "cAlpha");
                        renderer.fillDraw.bindUniform(renderer.colorUniform, "cColor");
                        renderer.outlineDraw.bindUniform(renderer.colorUniform, "cColor");
                        renderer.renderPasses.add(fillNode);
                        renderer.renderPasses.add(outlineNode);
                    }
                    // Geometry data is no longer needed once uploaded
                    renderer.fillMesh = null;
                    renderer.outlineMesh = null;
                    renderer.lineMesh = null;
                    renderer.shape = null;
                    emptyNode.children.add(renderer);
                }
                continue;
            }
            if (shop.getShape() != null) {
                ShopShapeRenderer renderer;
                (renderer = new ShopShapeRenderer(scene, this, shop, this.height, shapes.get(shop))).buildMesh(!renderer.shape.clockwise, renderer.elevation, renderer.depth);
                // Every STR, DSBLD or REGION shop with a shape is registered by id, even one later
                // left out of the batches for lacking a mesh or triangles, so POIs, logos and
                // names can still attach to it.
                shopsById.put(renderer.shop.getId(), renderer);
                // The grouping key is the root shop type, so sub-types share their root's list;
                // the groups are later concatenated in HashMap iteration order.
                ShopType type = ShopType.findRootShopType(ShopType.findShopType(shop.getType()));
                if (renderer.fillMesh != null && renderer.outlineMesh != null && renderer.lineMesh != null && renderer.hasTriangles) {
                    HashMap group;
                    if ((group = (HashMap) typeGroups.get(renderer.viewLevel)).get(type) == null) {
                        group.put(type, new ArrayList<>());
                    }
                    ((ArrayList) group.get(type)).add(renderer);
                }
            }
        }
        Map poses;
        if ((poses = floor.getPoses()) != null) {
            for (POSE pose : (Collection<POSE>) poses.values()) {
                JzxfssxtType type;
                // Only poses whose sec type resolves get a marker, with the icon named sec_ plus
                // that enum constant's name.
                if (scene.config.showIcons && (type = JzxfssxtType.get(pose.getSecType())) != null) {
                    addMarker(pose, new StringBuilder("sec_").append(type.name()).toString());
                }
            }
        }
        for (int level = 0; level != levelCount; level++) {
            levelPois.add(new ArrayList());
            levelNames.add(new ArrayList());
        }
        Map pois;
        if ((pois = floor.getPois()) != null) {
            for (POI poi : (Collection<POI>) pois.values()) {
                ShopShapeRenderer renderer;
                String name;
                // A POI is kept only if its shop was registered above and has a name; both lists
                // are appended together, so index i in one matches index i in the other.
                if ((renderer = (ShopShapeRenderer) shopsById.get(poi.getShopId())) != null && (name = renderer.shop.getNm()) != null) {
                    ((ArrayList) levelPois.get(renderer.viewLevel)).add(poi);
                    ((ArrayList) levelNames.get(renderer.viewLevel)).add(name);
                }
            }
        }
        this.shopNodes.addAll(shopsById.values());
        this.selectedShopNode = new SceneNode(this, "selected shop");
        selectedTypeNode = new SceneNode(this, "selected shop type");
        // The selected shop draws with PRIMARY_ALPHA instead of alphaUniform, so the 0.3 fade
        // applied during a selection does not reach it.
        this.selectedShopNode.getParam(context, "draw").bind(ShaderValue.PRIMARY_ALPHA, "cAlpha");
        selectedTypeNode.getParam(context, "draw").bind(alphaUniform, "cAlpha");
        this.selectedShopNode.disable();
        selectedTypeNode.disable();
        for (int level = 0; level != levelCount; level++) {
            ArrayList<ShopShapeRenderer> levelShops = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) typeGroups.get(level)).entrySet()) {
                levelShops.addAll((Collection) entry.getValue());
            }
            SceneNode floorShops = new SceneNode(this, "floor shops");
            this.floorShopNodes.add(floorShops);
            // binder ends as the binder of the last triangle batch, or stays this fresh one if
            // there is none; drawShape receives it for every shop of the level.
            ShaderBinder binder = context.createShaderBinder();
            for (Mesh batch : TriangleMesh.batch(context, this, levelShops)) {
                RenderNode node = new RenderNode(context, this, batch).bindShader(context, "draw", shopShader).bindShader(context, "pick", pickShader);
                floorShops.renderPasses.add(node);
                binder = node.binder;
            }
            for (Mesh batch : TriangleStrip.createStrips(context, this, levelShops)) {
                RenderNode node = new RenderNode(context, this, batch).bindShader(context, "draw", colorShader).bindShader(context, "pick", pickShader);
                floorShops.renderPasses.add(node);
            }
            List edges = ShapeMesh.batch(context, this, levelShops);
            SceneNode edgeNode;
            (edgeNode = new SceneNode(floorShops, "edge")).getParam(context, "draw").setDepthTest(false);
            for (LineRenderer batch : (List<LineRenderer>) edges) {
                RenderNode node = new RenderNode(context, this, batch).bindShader(context, "draw", edgeShader);
                edgeNode.renderPasses.add(node);
            }
            floorShops.children.add(edgeNode);
            for (ShopShapeRenderer renderer : levelShops) {
                renderer.drawShape(context, alphaUniform, shopShader, colorShader, pickShader, edgeShader, binder);
            }
            SceneNode iconNode = new SceneNode(this, new StringBuilder("shop icons ").append(level).toString());
            this.shopIconNodes.add(iconNode);
            ArrayList names = (ArrayList) levelNames.get(level);
            ArrayList poiList = (ArrayList) levelPois.get(level);
            if (scene.config.showLogos) {
                for (POI poi : (ArrayList<POI>) poiList) {
                    float x = poi.getX();
                    float y = poi.getY();
                    ShopShapeRenderer renderer;
                    String logo;
                    if ((renderer = (ShopShapeRenderer) shopsById.get(poi.getShopId())) != null
                            && ((logo = renderer.shop.getLogo()) != null && !logo.isEmpty())) {
                        // The trimmed logo path is appended to the base address logoBaseUrl.
                        String path = logo.trim();
                        Indexed texture = context.getTextureManager().textures.get(new StringBuilder(logoBaseUrl).append(path).toString());
                        // Placed at POI x, at floor height plus bottomHeight, with POI y as world Z.
                        ScreenSizeNode logoNode = new ScreenSizeNode(context, this, new float[]{x, this.height + MapSettings.bottomHeight, y}, texture, iconBatch, billboardShader).setScaleLimits(MapSettings.tinyOffset, MapSettings.lowOffset, MapSettings.highOffset);
                        iconNode.renderPasses.add(logoNode);
                        // When a shop has several POIs, logoNode ends up pointing at the last
                        // logo.
                        renderer.logoNode = logoNode;
                        logoNode.setUniform(alphaUniform, "cAlpha");
                        logoNode.setUniform(renderer.pickUniform, "cPick");
                        logoNode.bindShader(context, "pick", billboardPickShader);
                    }
                }
            }
            SceneNode nameNode;
            (nameNode = new SceneNode(this, new StringBuilder("shop shopNamesNode ").append(level).toString())).getParam(context, "draw");
            shopNameNodes.add(nameNode);
            if (scene.config.showNames) {
                ShaderVariant textBatch = new ShaderVariant(context, this, scene.glyphAtlas.output);
                // names and poiList share indices. The lookup below cannot return null because
                // POIs were filtered by the same lookup. For a shop with several POIs, labelNode
                // refers to the last label.
                for (int index = 0; index != names.size(); index++) {
                    String name = (String) names.get(index);
                    LabelModel label = new LabelModel(context, nameNode, scene.glyphAtlas, textBatch, name,
                            new float[]{((POI) poiList.get(index)).getX(), this.height + MapSettings.topHeight, ((POI) poiList.get(index)).getY()});
                    label.mesh.setScaleLimits(MapSettings.smallOffset, MapSettings.midOffset, MapSettings.largeOffset);
                    nameNode.renderPasses.add(label.mesh);
                    ShopShapeRenderer renderer;
                    (renderer = (ShopShapeRenderer) shopsById.get(((POI) poiList.get(index)).getShopId())).labelNode = label.mesh;
                    label.mesh.setUniform(alphaUniform, "cAlpha");
                    label.mesh.setUniform(renderer.pickUniform, "cPick");
                    label.mesh.bindShader(context, "pick", billboardPickShader);
                }
            }
            SceneNode levelNode;
            (levelNode = new SceneNode(this, new StringBuilder("view level ").append(level).toString())).children.add(this.floorShopNodes.get(level));
            levelNode.children.add(this.shopIconNodes.get(level));
            levelNode.children.add(shopNameNodes.get(level));
            children.add(levelNode);
        }
        // The remaining children follow the levels: up tunnels, the selected shop, picons, then
        // flat and upward routes. Downward tunnels and routes were added first, before the empty
        // and background shapes.
        children.add(upTunnelNode);
        this.picons.getParam(context, "draw");
        this.picons.setEnabled(false);
        children.add(this.selectedShopNode);
        children.add(this.picons);
        children.add(this.routeFlatNode);
        children.add(routeUpNode);
    }

    private ShopMarker addMarker(Object source, String iconName) {
        // Markers share the floor's alphaUniform, icon quad mesh and billboard shaders.
        ShopMarker marker = new ShopMarker(context, scene, this, source, iconName, height, alphaUniform, iconBatch, billboardShader, billboardPickShader);
        picons.children.add(marker);
        return marker;
    }

    // Static fields
    /** Base address of the shop logos (the map data server); a shop's logo path is appended. */
    public static String logoBaseUrl = "http://tiles.example:6601/";
    /**
     * Sorts by distance, largest first: for nodes at 5 and 2, the call returns Float.compare(2, 5)
     * = -1, so the node at 5 comes first.
     */
    public static final Comparator<ScreenSizeNode> SCALE_ORDER = new Comparator<ScreenSizeNode>() {
        @Override
        public final int compare(final ScreenSizeNode screenSizeNode1, final ScreenSizeNode screenSizeNode2) {
            return Float.compare(screenSizeNode2.distance, screenSizeNode1.distance);
        }
    };

    // Nodes
    public final SceneNode routeFlatNode;
    public final SceneNode routeUpNode;
    public final SceneNode routeDownNode;
    private final SceneNode selectedShopNode;
    private final SceneNode selectedTypeNode;
    private final SceneNode picons;
    private SceneNode upTunnelNode;
    private SceneNode downTunnelNode;

    // Others
    private final QuadMesh iconBatch;
    private final ShaderBase billboardShader;
    private final ShaderBase billboardPickShader;



}
