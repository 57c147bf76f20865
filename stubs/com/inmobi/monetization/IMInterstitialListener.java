// Stand-in for the InMobi SDK (interstitial listener): the callbacks an interstitial would report.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
    void onInterstitialLoaded(IMInterstitial interstitial);
    void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);
    void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
    void onShowInterstitialScreen(IMInterstitial interstitial);
    void onDismissInterstitialScreen(IMInterstitial interstitial);
    void onLeaveApplication(IMInterstitial interstitial);
}
