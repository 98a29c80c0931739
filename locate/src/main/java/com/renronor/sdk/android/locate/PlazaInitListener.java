/*
 * Handles the beacon manager's init result. On success it sets the internal-id mode and the scan
 * periods, attaches the location listener, marks the locator ready and calls onReady. On failure
 * it clears loading and calls onFail.
 */
package com.renronor.sdk.android.locate;

import com.renronor.sdk.listener.IDSPlazaInfoListener;
import com.renronor.util.android.LogHelper;

/**
 * 用于定位服务初始化结果回调
 * 
 */
final class PlazaInitListener implements IDSPlazaInfoListener {
	final BeaconInitTask outer;
	
	PlazaInitListener(BeaconInitTask outer) {
		this.outer = outer;
	}

	@Override
	public final void onInitializationDone(int mallId, String mapName) {
		// Success requires a positive mall id and a non-null map name; otherwise no flag changes
		// and the app is not called.
		if (mallId > 0 && mapName != null) {
			// 使用专有id
			outer.outer.beaconManager.useInternalId(true);
			outer.outer.beaconManager.setForegroundScanPeriod(1000L);
			outer.outer.beaconManager.setBackgroundScanPeriod(5000L);
			outer.outer.beaconManager.setLocationListener(new BeaconLocationListener(this));
			// The flags are updated before onReady, so isReady and startLocating already work
			// inside that callback.
			outer.outer.loading = false;
			outer.outer.ready = true;
			if (outer.outer.listener != null) {
				outer.outer.listener.onReady();
			}
		}

		// This prints on every call, whether the check above passed or not.
		System.out.println("IDSBeaconManager is ready");
	}

	@Override
	public final void onInitializationFail() {
		// The app Listener gets onFail, and loading is cleared so init can be retried.
		LogHelper.w("open_sdk", "商场数据载入失败, 请检查网络和蓝牙设备状态!");
		outer.outer.loading = false;
		if (outer.outer.listener != null) {
			outer.outer.listener.onFail();
		}
	}
}
