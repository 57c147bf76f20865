// Stand-in for the InMobi SDK (interstitial): the callers only construct it.
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {
    public IMInterstitial(Activity activity, String appId) {}
}
