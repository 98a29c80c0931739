/*
 * Turns each beacon fix into an SDK Location and passes it to the app Listener on LocatorImpl. It
 * reaches that listener through PlazaInitListener and BeaconInitTask.
 */
package com.renronor.sdk.android.locate;

import com.renronor.sdk.android.model.Location;
import com.renronor.sdk.listener.IDSLocationListener;
import com.renronor.sdk.model.IDSBeacon;
import com.renronor.sdk.model.IDSLocation;

import java.util.Collection;

/**
 * 用于回调定位结果
 * 
 */
final class BeaconLocationListener implements IDSLocationListener {
	private PlazaInitListener outer;

	BeaconLocationListener(PlazaInitListener outer) {
		this.outer = outer;
	}

	@Override
	public final void onLocationChanged(IDSLocation location, IDSLocation outdateLocation, Collection<IDSBeacon> beacons) {
		int floorId = location.getFloorId();
		// y轴反向
		Location newLocation = new Location((float) location.getX(), -(float) location.getY(), floorId);

		// A point within 0.001 of the origin on both axes counts as no fix. For example, (0.0005,
		// -0.0002) goes to onLocationFail, not onLocatingSucceed.
		if (Math.abs(newLocation.getX()) < 0.001F && Math.abs(newLocation.getY()) < 0.001F) {
			onLocationFail(outdateLocation, beacons);
			return;
		}
		// The listener is read again on each callback, so one set later by setListener still
		// receives results.
		if (outer.outer.outer.listener != null) {
			outer.outer.outer.listener.onLocatingSucceed(newLocation);
		}
	}

	@Override
	public final void onLocationFail(IDSLocation outdateLocation, Collection<IDSBeacon> beacons) {
		// The outdated location and the beacons are ignored; the app only learns that locating
		// failed.
		if (outer.outer.outer.listener != null) {
			outer.outer.outer.listener.onLocatingFail();
		}
	}
}
