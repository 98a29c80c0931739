package com.renronor.model.map;

/**
 * A point that belongs to a shop's shape (drawn with the shop).
 */
public class PON extends Point2D {
    private int shopId;

    public int getShopId() {
        return shopId;
    }
}
