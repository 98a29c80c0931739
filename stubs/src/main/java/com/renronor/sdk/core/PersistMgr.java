// Stand-in for the beacon locating SDK (not available here): PersistMgr holds the app context for the SDK.
package com.renronor.sdk.core;

import android.content.Context;

public final class PersistMgr {
    private static final PersistMgr instance = new PersistMgr();

    private Context context;

    public static PersistMgr getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
