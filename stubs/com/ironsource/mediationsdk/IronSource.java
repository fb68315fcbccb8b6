package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Stand-in for the IronSource mediation SDK, which no registry serves. No network: a load makes
 * one interstitial ready at once, and a banner load succeeds at once.
 */
public class IronSource {
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Both arguments are ignored here, while IronSource starts its SDK with the app key.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        if (banner.bannerListener != null)
            banner.bannerListener.onBannerAdLoaded();
    }

    /** Takes the banner off the screen. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner.getParent() != null)
            ((ViewGroup) banner.getParent()).removeView(banner);
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Ready at once with no fetch, and the listener is called on the caller's thread, while
     * IronSource loads over the network and calls back later.
     */
    public static void loadInterstitial() {
        interstitialReady = true;
        if (interstitialListener != null)
            interstitialListener.onInterstitialAdReady();
    }

    /** Shows the ready interstitial, which the user closes at once; none is ready after it. */
    public static void showInterstitial(String placementName) {
        if (!interstitialReady || interstitialListener == null)
            return;
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }
}
