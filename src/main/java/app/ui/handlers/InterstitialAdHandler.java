/*
 * Keeps interstitial ads coming by asking the ad SDK to load a new one each time an interstitial
 * closes. Every other interstitial callback is empty.
 */
package app.ui.handlers;

import com.dalviro.btserialmonitor.MainActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class InterstitialAdHandler implements InterstitialListener {

    public InterstitialAdHandler(MainActivity activity) {
    }

    @Override
    public void onInterstitialAdClicked() {
    }

    @Override
    public void onInterstitialAdClosed() {
        // Without this request, this handler would ask for no further interstitial after the first
        // one closes.
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
    }
}
