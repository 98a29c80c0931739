// Stand-in for the beacon locating SDK (not available here): location results of IDSBeaconManager.
package com.renronor.sdk.listener;

import com.renronor.sdk.model.IDSBeacon;
import com.renronor.sdk.model.IDSLocation;

import java.util.Collection;

public interface IDSLocationListener {
    /** A location computed from beacons; outdateLocation is the previous one (null at first). */
    void onLocationChanged(IDSLocation location, IDSLocation outdateLocation, Collection<IDSBeacon> beacons);

    /** No location could be computed from beacons. */
    void onLocationFail(IDSLocation outdateLocation, Collection<IDSBeacon> beacons);
}
