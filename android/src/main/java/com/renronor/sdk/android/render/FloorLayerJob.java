/*
 * Background job that builds one FloorLayer. It takes the shop shapes from this floor's
 * ShopShapeJob, read through MapScene.shapeJobsByFloor. It passes them, with the renderer, scene,
 * floor and sorted index, to the FloorLayer constructor. MapScene.build starts one of these per
 * floor when config.useFloorJobs is set.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Shop;
import com.renronor.model3d.ShopShape;

import java.util.HashMap;

final class FloorLayerJob extends SimpleBackgroundJob
{
    private MapScene mapScene;
    private Floor floor;
    private Renderer renderer;
    /**
     * Position of the floor in level order, the same number MapScene stores in floorIndexById for
     * this floor's id.
     */
    private int index;

    FloorLayerJob(MapScene mapScene, Floor floor,
                  Renderer host, int level)
    {
        this.mapScene = mapScene;
        this.floor = floor;
        this.renderer = host;
        this.index = level;
    }

    @Override
    protected final Object produce()
    {
        // Reads the shape result for this floor. This must happen before build nulls
        // shapeJobsByFloor.
        HashMap<Shop, ShopShape> formCache =
                this.mapScene.shapeJobsByFloor.get(this.floor).getResult();

        return new FloorLayer(this.renderer, this.mapScene, this.floor, this.index, formCache);
    }
}
