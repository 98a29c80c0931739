package com.renronor.model.map;

/**
 * A shop's point of interest: where its name and logo are shown and where routes to it end.
 */
public class POI extends Point2D {
    private int shopId;

    public int getShopId() {
        return shopId;
    }
}
