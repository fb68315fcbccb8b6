package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook's Audience Network SDK, which no registry serves: nothing to set up. */
public class AudienceNetworkAds {
    /**
     * Does nothing here, unlike the Audience Network SDK, which starts its setup on this call.
     */
    public static void initialize(Context context) {
    }
}
