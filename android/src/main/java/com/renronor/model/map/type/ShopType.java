package com.renronor.model.map.type;

/**
 * Shop categories. The roots are the categories that get their own colour; the others count as
 * their root, and their ids follow the root's id.
 */
public enum ShopType {
    FOOD(1, null), FASHION(80, null), FACILITY(109, null), SPORTS(134, null), BEAUTY(144, null),
    SUPERMARKET(160, null), ENTERTAINMENT(169, null), KIDS(191, null), LIFESTYLE(208, null),
    SERVICE(238, null), OTHER(612, null),
    CAFE(2, FOOD), NOODLES(3, FOOD), WOMENSWEAR(81, FASHION), MENSWEAR(82, FASHION), TOILET(110, FACILITY),
    CINEMA(170, ENTERTAINMENT), GAMES(171, ENTERTAINMENT), BOOKS(209, LIFESTYLE);

    private final int id;
    private final ShopType parent;

    ShopType(int id, ShopType parent) {
        this.id = id;
        this.parent = parent;
    }

    public int getId() {
        return id;
    }

    /** The category with this id, or null. */
    public static ShopType findShopType(int id) {
        for (ShopType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /** The root category of type; null for null. */
    public static ShopType findRootShopType(ShopType type) {
        while (type != null && type.parent != null) {
            type = type.parent;
        }
        return type;
    }
}
