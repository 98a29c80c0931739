// Stand-in for the beacon locating SDK (not available here): result of IDSBeaconManager.init.
package com.renronor.sdk.listener;

public interface IDSPlazaInfoListener {
    void onInitializationDone(int mallId, String mapName);

    void onInitializationFail();
}
