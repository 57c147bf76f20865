// Stand-in for the AppLovin SDK (click listener): the stand-in ads are never clicked.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
