/*
 * Screen-sized marker for a shop or a map point, drawn at the target's position on its floor. The
 * constructor registers the marker in MapScene.viewsByTarget, works out a position and loads a
 * normal and a selected texture named after the marker. It then adds a ScreenSizeNode that draws
 * with the render shader and, in the pick pass, with a colour from MapScene.pickRegistry. On each
 * frame, render swaps the texture to follow the ViewState selection.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.POI;
import com.renronor.model.map.POSE;
import com.renronor.model.map.Point2D;
import com.renronor.model.map.Shop;

import java.util.Collection;

public class ShopMarker extends SceneNode {
    private MapScene scene;
    private FloorLayer parentView;
    public boolean highlighted = false;
    public boolean selected = false;
    private boolean visible = true;
    private Object target;
    private final String name2;
    private final ViewState renderState;
    private final Indexed normalImage;
    private final Indexed selectedImage;
    private final ShaderValue textureNode;
    private final ShaderValue pickNode;

    public ShopMarker(RenderContext context, MapScene scene, FloorLayer parentView,
                      Object target, String name, float offsetZ, ShaderValue dimmingNode,
                      QuadMesh meshModel, ShaderBase renderShader, ShaderBase pickShader) {
        super(parentView, name);
        this.scene = scene;
        this.parentView = parentView;
        this.target = target;
        name2 = name;

        synchronized (scene.viewsByTarget) {
            scene.viewsByTarget.put(target, this);
        }
        renderState = scene.state;

        // For a Shop, the position is its getLr() value, else the last POI on the parent floor
        // that carries its id. For a Point2D it is the point's own coordinates.
        float[] position = new float[]{0, 0};

        if (this.target instanceof Shop) {
            Shop shop = (Shop) this.target;
            position = shop.getLr();
            if (position == null) {
                Collection<POI> pois = parentView.floor.getPois().values();
                for (POI poi : pois) {
                    if (poi.getShopId() == shop.getId()) {
                        position = new float[]{poi.getX(), poi.getY()};
                    }
                }
            }
        } else if (this.target instanceof Point2D) {
            Point2D pos = (Point2D) this.target;
            position = new float[]{pos.getX(), pos.getY()};
        }

        // When no position is found, the marker sits at the origin and its view is hidden. The POI
        // override below does not change that visibility.
        boolean usingDefaultPosition = position == null;
        if (usingDefaultPosition) {
            position = new float[]{0, 0};
        }

        float originX = position[0];
        float originY = position[1];
        // For a shop, a POI in poiByShopId, which may come from any floor, takes precedence over
        // the position found above.
        if (target instanceof Shop) {
            Shop shop = (Shop) target;
            int shopId = shop.getId();
            POI poi = scene.poiByShopId.get(shopId);
            if (poi != null) {
                originX = poi.getX();
                originY = poi.getY();
            }
        }

        // Texture names are the lower-cased marker name plus .png or _on.png; for example, Cafe
        // gives cafe.png and cafe_on.png.
        normalImage = context.getTextureManager().textures.get(name.toLowerCase() + ".png");
        selectedImage = context.getTextureManager().textures.get(name.toLowerCase() + "_on.png");

        // Map Y becomes the scene's third axis; the height is MapSettings.topHeight plus offsetZ.
        ScreenSizeNode view = new ScreenSizeNode(context, this, new float[]{
                originX, MapSettings.topHeight + offsetZ, originY}, normalImage, meshModel, renderShader)
                .setScaleLimits(MapSettings.nearSpacing, MapSettings.midSpacing, MapSettings.farSpacing);
        view.mesh.bindUniform(dimmingNode, "cAlpha");

        PickColorRegistry colors = scene.pickRegistry;
        // The marker itself, not its target, is registered for picking, so a pick colour leads
        // back to this ShopMarker.
        pickNode = new ShaderValue(PickColorRegistry.toColorFloats(colors.allocateId(ShopMarker.class, this)));
        view.binder.bind(pickNode, "cPick");
        view.bindShader(context, "pick", pickShader);

        renderPasses.add(view);

        // Kept so that render can switch the texture each frame without looking the value up
        // again.
        textureNode = (ShaderValue) view.binder.getValue("cTexture");
        if (usingDefaultPosition) {
            view.visible = false;
        }
    }

    private float heightOffset = 0.0f;

    /**
     * Returns the floor id of a Shop or Point2D target, and 0 for any other target.
     */
    public final int getTargetFloorId() {
        if (this.target instanceof Shop) {
            return ((Shop) this.target).getFloorId();
        }
        if (this.target instanceof Point2D) {
            return ((Point2D) this.target).getFloorId();
        }
        return 0;
    }

    public final int getTargetId() {
        if (this.target instanceof Shop) {
            return ((Shop) this.target).getId();
        }
        // POSE targets report their id negated, so 7 gives -7. This test comes before the Point2D
        // one.
        if (this.target instanceof POSE) {
            return -((Point2D) this.target).getId();
        }
        if (this.target instanceof Point2D) {
            return ((Point2D) this.target).getId();
        }
        return 0;
    }

    /**
     * For a shop, the location is its entry in poiByShopId, or null when it has none; other target
     * types also give null.
     */
    public final Point2D getLocation() {
        Point2D loc = null;
        if (scene != null && this.target != null) {
            if (this.target instanceof Shop) {
                loc = scene.poiByShopId.get(getTargetId());
            } else if (this.target instanceof Point2D) {
                loc = (Point2D) this.target;
            }
        }
        return loc;
    }

    @Override
    protected final void render(RenderContext context, Camera camera) {
        super.render(context, camera);
        // Selected texture only while selectionType is 4 and this marker is the selected one.
        selected = renderState.selectionType == 4 && renderState.selectedMarker == this;
        textureNode.texture = selected ? selectedImage : normalImage;
    }
}
