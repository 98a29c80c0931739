/*
 * Turns compass readings into the heading of the owner's location marker.
 */
package com.renronor.sdk.android.map;

import android.content.Context;

import com.renronor.smt.SENCompass;

final class CompassDirectionListener extends SENCompass {
    private IndoorNavMap owner;

    CompassDirectionListener(IndoorNavMap owner, Context context) {
        super(context);
        this.owner = owner;
    }

    protected final void onDirectionChange(double angle) {
        // The corrected angle in radians is negated and converted to degrees, so a corrected π/2
        // gives a direction of -90.
        this.owner.locationMarker.setDirection((float) ((-this.owner.compass.getCorrectYAngel(angle)) / Math.PI * 180.0d));
    }
}
