package com.ironsource.sdk.utils;

import android.util.Log;

/** Stand-in for the IronSource SDK's logger (not served by any registry): writes to Log. */
public class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
