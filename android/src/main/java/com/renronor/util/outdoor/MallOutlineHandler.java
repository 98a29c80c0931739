package com.renronor.util.outdoor;

import com.renronor.model.map.Floor;
import com.renronor.model.map.Mall;

/**
 * Ties the mall's plan to the earth.
 */
public final class MallOutlineHandler {
    /** The floor with level 1, or null. */
    public static Floor getGroundFloor(Mall mall) {
        for (Floor floor : mall.getL().values()) {
            if (floor.getLevel() == 1) {
                return floor;
            }
        }
        return null;
    }

    /**
     * The inverse of IndoorNavMap.convertToLocation: point is in mall units (x, y), (mx, my) the
     * centre of the ground floor's outline, which stands at (lng, lat). Returns {lng, lat}.
     */
    public static double[] transformCoordinates(float[] point, float mx, float my, double lng, double lat, float ratio, float interAngle) {
        double rotatedX = point[0] - mx;
        double rotatedY = point[1] - my;
        double cos = Math.cos(interAngle);
        double sin = Math.sin(interAngle);
        double dx = cos * rotatedX - sin * rotatedY;
        double dy = sin * rotatedX + cos * rotatedY;
        // y grows southwards; 111319.49 is metres per degree of latitude.
        double pointLat = lat - dy / (ratio * 111319.49079327358d);
        // Metres per degree of longitude at the mean latitude, as convertToLocation takes it.
        double metersPerDegree = 6378137.0d * (Math.cos(Math.toRadians(pointLat)) + Math.cos(Math.toRadians(lat))) / 2.0d * 2.0d * Math.PI / 360.0d;
        return new double[]{lng + dx / (ratio * metersPerDegree), pointLat};
    }
}
