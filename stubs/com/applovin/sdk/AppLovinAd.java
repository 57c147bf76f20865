// Stand-in for the AppLovin SDK (an ad): carries nothing; listeners get a trivial instance.
package com.applovin.sdk;

public interface AppLovinAd {
}
