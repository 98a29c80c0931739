package com.renronor.model.map;

/**
 * A walkway segment between the POPs with ids p1 and p2, which may lie on different floors (an
 * escalator or a lift). A shopId other than 0 marks the path as that shop's entrance. point1 and
 * point2 are resolved from the ids after loading.
 */
public class Path {
    private int p1;
    private int p2;
    private int shopId;
    private transient POP point1;
    private transient POP point2;

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    public int getShopId() {
        return shopId;
    }

    public POP getPoint1() {
        return point1;
    }

    public void setPoint1(POP point1) {
        this.point1 = point1;
    }

    public POP getPoint2() {
        return point2;
    }

    public void setPoint2(POP point2) {
        this.point2 = point2;
    }
}
