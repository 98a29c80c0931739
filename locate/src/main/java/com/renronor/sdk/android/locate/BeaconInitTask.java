/*
 * Loads the beacon engine for a building once its data has arrived; LocatorImpl's MainHandler runs
 * it on the main thread. It gives the persistence manager the locator's context, stores the shared
 * beacon manager on the locator, attaches a PlazaInitListener, then starts initialisation.
 */
package com.renronor.sdk.android.locate;

import com.renronor.model.map.Mall;
import com.renronor.sdk.android.util.BuildingCache;
import com.renronor.sdk.core.PersistMgr;
import com.renronor.sdk.locator.IDSBeaconManager;

/**
 * 用于封装定位服务初始化操作
 * 
 */
final class BeaconInitTask implements Runnable {
	private BuildingCache.DataPair pair;
	
	final LocatorImpl outer;
	
	BeaconInitTask(LocatorImpl outer, BuildingCache.DataPair pair) {
		this.outer = outer;
		this.pair = pair;
	}

	@Override
	public final void run() {
		PersistMgr.getInstance().setContext(outer.context);
		outer.beaconManager = IDSBeaconManager.getInstance();
		// The listener is attached before init is called, so init's result has somewhere to go.
		outer.beaconManager.setPlazaInfoListener(new PlazaInitListener(this));
		// pair.second must hold a Mall, or this cast throws.
		outer.beaconManager.init(outer.context, (Mall) pair.second);
	}
}
