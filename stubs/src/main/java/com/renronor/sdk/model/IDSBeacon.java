// Stand-in for the beacon locating SDK (not available here): one beacon seen by a Bluetooth scan, with its
// position (SDK frame: y opposite to the map's), floor id and received signal strength in dBm.
package com.renronor.sdk.model;

public final class IDSBeacon {
    private final double x;
    private final double y;
    private final int floorId;
    private final int rssi;

    public IDSBeacon(double x, double y, int floorId, int rssi) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
        this.rssi = rssi;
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

    public int getRssi() {
        return rssi;
    }
}
