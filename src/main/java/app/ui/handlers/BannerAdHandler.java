/*
 * Records, for the activity, that a banner ad has loaded. Of the banner callbacks only the load
 * event acts; the others are empty, so clicks, failures and screen events change nothing.
 */
package app.ui.handlers;

import com.dalviro.btserialmonitor.MainActivity;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class BannerAdHandler implements BannerListener {
    public final MainActivity activity;

    public BannerAdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerAdClicked() {
    }

    @Override
    public void onBannerAdLeftApplication() {
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onBannerAdLoaded() {
        // Sets the activity's flag and nothing here clears it, so a later load failure leaves it
        // true.
        this.activity.bannerLoaded = true;
    }

    @Override
    public void onBannerAdScreenDismissed() {
    }

    @Override
    public void onBannerAdScreenPresented() {
    }
}
