package com.renronor.sdk.android.model;

/**
 * A geographic position in degrees.
 */
public class LngLat {
    public double lng;
    public double lat;

    public LngLat(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }
}
