package com.ironsource.mediationsdk.logger;

import android.util.Log;

/** Stand-in for the IronSource SDK's logger (not served by any registry): writes to Log. */
public class IronLog {
    public void verbose(String message) {
        Log.v("IronLog", message);
    }
}
