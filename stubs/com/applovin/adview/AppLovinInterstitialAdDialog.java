// Stand-in for the AppLovin SDK (interstitial dialog): made by AppLovinInterstitialAd.create; it
// loads itself (posted, adReceived) then and after each hide; showing it posts adDisplayed, adHidden.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private final AppLovinAd ad = new AppLovinAd() {};
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdLoadListener loadListener;
    private boolean ready;

    AppLovinInterstitialAdDialog() {
        load();
    }

    // The stand-in ad is never clicked and plays no video, so these listeners are never told.
    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {}

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            displayListener.adHidden(ad);
            load();
        });
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            loadListener.adReceived(ad);
        });
    }
}
