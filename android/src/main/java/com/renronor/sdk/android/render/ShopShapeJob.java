/*
 * Background job that builds a ShopShape for every shop on one floor, except those whose shape
 * type is PICON, keyed by the Shop. MapScene starts one job per floor in its constructor. build or
 * FloorLayerJob later reads each result to make the floor's layer.
 */
package com.renronor.sdk.android.render;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Shop;
import com.renronor.model.map.type.ShapeType;
import com.renronor.model3d.ShopShape;

import java.util.Collection;
import java.util.HashMap;

final class ShopShapeJob extends SimpleBackgroundJob
{
    private Floor floor;

    ShopShapeJob(MapScene scene, Floor floor)
    {
        this.floor = floor;
    }

    @Override
    protected final Object produce()
    {
        HashMap<Shop, ShopShape> result = new HashMap<Shop, ShopShape>();
        Collection<Shop> shops = this.floor.getG().values();
        for (Shop shop : shops)
        {
            if (shop.getT()!= ShapeType.PICON.getValue())
            {
                ShopShape shape = new ShopShape(shop);

                result.put(shop, shape);
            }
        }

        return result;
    }
}
