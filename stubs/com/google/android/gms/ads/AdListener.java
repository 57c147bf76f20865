// Stand-in for Google Mobile Ads (ad listener): callbacks an ad reports on the main thread; all
// empty, a listener overrides the ones it wants.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdLeftApplication() {}
}
