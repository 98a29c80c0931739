// Stand-in for the beacon locating SDK (not available here). The Bluetooth scan is a device, so the caller
// hands in the beacons it saw through onBeaconsScanned; while started, the location is computed from them.
package com.renronor.sdk.locator;

import android.content.Context;

import com.renronor.model.map.Mall;
import com.renronor.sdk.listener.IDSLocationListener;
import com.renronor.sdk.listener.IDSPlazaInfoListener;
import com.renronor.sdk.model.IDSBeacon;
import com.renronor.sdk.model.IDSLocation;

import java.util.List;

public final class IDSBeaconManager {
    private static IDSBeaconManager instance;

    private IDSPlazaInfoListener plazaInfoListener;
    private IDSLocationListener locationListener;
    private boolean started;
    private IDSLocation lastLocation;

    public static synchronized IDSBeaconManager getInstance() {
        if (instance == null) {
            instance = new IDSBeaconManager();
        }
        return instance;
    }

    public void setPlazaInfoListener(IDSPlazaInfoListener listener) {
        plazaInfoListener = listener;
    }

    /** Serves a mall that has floors: answers onInitializationDone(id, name), else onInitializationFail. */
    public void init(Context context, Mall mall) {
        if (plazaInfoListener == null) {
            return;
        }
        if (mall != null && mall.getL() != null && !mall.getL().isEmpty()) {
            plazaInfoListener.onInitializationDone(mall.getId(), mall.getNm());
        } else {
            plazaInfoListener.onInitializationFail();
        }
    }

    /** Floor and mall ids here are always the mall data's own ids, so there is nothing to switch. */
    public void useInternalId(boolean internalId) {
    }

    /** The caller does the scanning (onBeaconsScanned), so the scan periods have nothing to drive here. */
    public void setForegroundScanPeriod(long period) {
    }

    public void setBackgroundScanPeriod(long period) {
    }

    public void setLocationListener(IDSLocationListener listener) {
        locationListener = listener;
    }

    public void startUpdatingLocation() {
        started = true;
    }

    public void stopUpdatingLocation() {
        started = false;
    }

    public void unInit() {
        started = false;
        plazaInfoListener = null;
        locationListener = null;
        lastLocation = null;
    }

    /**
     * The result of one scan. While started, the location is the centroid of the beacons on the floor with the
     * strongest signal, each weighted by its signal strength (10^(rssi/20)); no beacons report onLocationFail.
     */
    public void onBeaconsScanned(List<IDSBeacon> beacons) {
        if (!started || locationListener == null) {
            return;
        }
        IDSBeacon strongest = null;
        for (IDSBeacon b : beacons) {
            if (strongest == null || b.getRssi() > strongest.getRssi()) {
                strongest = b;
            }
        }
        if (strongest == null) {
            locationListener.onLocationFail(lastLocation, beacons);
            return;
        }
        double x = 0, y = 0, sum = 0;
        for (IDSBeacon b : beacons) {
            if (b.getFloorId() == strongest.getFloorId()) {
                double w = Math.pow(10, b.getRssi() / 20.0);
                x += w * b.getX();
                y += w * b.getY();
                sum += w;
            }
        }
        IDSLocation previous = lastLocation;
        lastLocation = new IDSLocation(x / sum, y / sum, strongest.getFloorId());
        locationListener.onLocationChanged(lastLocation, previous, beacons);
    }
}
