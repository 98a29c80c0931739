// Stand-in for the beacon locating SDK (not available here): a computed position in the SDK's frame
// (y opposite to the map's; callers negate it).
package com.renronor.sdk.model;

public final class IDSLocation {
    private final double x;
    private final double y;
    private final int floorId;

    public IDSLocation(double x, double y, int floorId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getFloorId() {
        return floorId;
    }
}
