// Stand-in for the AppLovin SDK (rewarded video): preload fills (posted, adReceived); show of a
// ready ad posts adDisplayed, videoPlaybackBegan, videoPlaybackEnded, userRewardVerified, adHidden
// and leaves it not ready until the next preload; otherwise show does nothing.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinAd ad = new AppLovinAd() {};
    private boolean ready;

    private AppLovinIncentivizedInterstitial() {}

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void show(Context context, AppLovinAdRewardListener reward,
            AppLovinAdVideoPlaybackListener playback, AppLovinAdDisplayListener display) {
        if (!ready) return;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            display.adDisplayed(ad);
            playback.videoPlaybackBegan(ad);
            playback.videoPlaybackEnded(ad, 100, true);
            reward.userRewardVerified(ad, new HashMap<String, String>());
            display.adHidden(ad);
        });
    }
}
