/*
 * Robolectric tests for the Admob, Mopub, InMobiAd and AppLovin bridges, called the way the game's
 * Lua side calls them. Each test gets a fresh activity from startGame, calls the static init and
 * show methods, and drains the main looper so posted work runs. It then checks views in the game's
 * frame or messages in ShadowLog. A Lua callback shows up under the bridge's tag as "call N close"
 * followed by "release N", so each expected list proves a callback ran once and was released.
 */
package org.cocos2dx.util;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.monetization.IMBanner;
import com.mopub.mobileads.MoPubView;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.cpp.ObririoActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.util.applovin.AppLovin;
import org.cocos2dx.util.google.GooglePlayService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Rebuilt before every test; lifecycleReachesService drives it further through pause, stop,
     * restart and destroy.
     */
    private ActivityController<ObririoActivity> controller;
    /**
     * The content view's first child, the frame where banners are expected to be added.
     */
    private View frame;

    @Before
    public void startGame() {
        // Clearing first keeps entries from earlier tests out of the log lists compared below.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(ObririoActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        frame = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The activity's pause, stop, restart, resume and destroy reach Service, the ads and Play Games; ads still work after a restart. */
    @Test
    public void lifecycleReachesService() {
        Admob.initBannerAd("admob-banner", true);
        Mopub.initScreenAd("level", "mopub-screen");
        shadowOf(getMainLooper()).idle();
        GoogleApiClient client = GooglePlayService.get().getApiClient();
        assertTrue(client.isConnected());
        // Cleared after init, so the Service and Admob lists below hold only the lifecycle calls
        // and none of the init messages.
        ShadowLog.clear();
        controller.pause().stop();
        assertFalse(client.isConnected());
        // restart() runs onRestart and onStart, which gives Service its "start" entry; resume()
        // then adds "resume".
        controller.restart().resume();
        assertTrue(client.isConnected());
        Mopub.showScreenAdWithCloseCallBack("level", 3);
        shadowOf(getMainLooper()).idle();
        // The screen ad was set up before the stop and restart, yet callback 3 is still called and
        // released exactly once.
        assertEquals(asList("call 3 close", "release 3"), logs(Cocos2dxLuaJavaBridge.TAG));
        controller.pause().stop().destroy();
        // Service records all seven lifecycle calls in order, while Admob's list holds no stop or
        // start entries.
        assertEquals(asList("pause", "stop", "start", "resume", "pause", "stop", "destroy"), logs("Service"));
        assertEquals(asList("pause", "resume", "pause", "destroy"), logs("Admob"));
    }

    /** The Admob banner is put in the frame layout and loaded at once, hidden and shown again. */
    @Test
    public void admobBannerShowsHidesAndShowsAgain() {
        Admob.initBannerAd("admob-banner", true);
        shadowOf(getMainLooper()).idle();
        // Searches the whole frame depth-first, so the banner may sit inside any nested container.
        AdView banner = find(frame, AdView.class);
        // The banner's text carries the ad unit id given to initBannerAd.
        assertEquals("Ad: admob-banner", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        Admob.hideBannerAd();
        shadowOf(getMainLooper()).idle();
        // Hiding uses INVISIBLE, not GONE, so the banner keeps its space in the layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        Admob.showBannerAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** An Admob interstitial's close reaches Lua once; a later plain show and an unknown key call nothing. */
    @Test
    public void admobInterstitialCloseReachesLua() {
        Admob.initScreenAd("level", "admob-screen");
        shadowOf(getMainLooper()).idle();
        Admob.showScreenAdWithCloseCallBack("level", 7);
        shadowOf(getMainLooper()).idle();
        // The callback was released after the first close, so this plain show and the show for an
        // unregistered key must add nothing to the bridge's log.
        Admob.showScreenAd("level");
        Admob.showScreenAd("unknown");
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("call 7 close", "release 7"), logs(Cocos2dxLuaJavaBridge.TAG));
    }

    /** The Mopub banner is put in the frame layout and loaded at once, hidden and shown again. */
    @Test
    public void mopubBannerShowsHidesAndShowsAgain() {
        Mopub.initBannerAd("mopub-banner", true);
        shadowOf(getMainLooper()).idle();
        MoPubView banner = find(frame, MoPubView.class);
        assertEquals("Ad: mopub-banner", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
        Mopub.hideBannerAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        Mopub.showBannerAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** A Mopub interstitial's close reaches Lua once; a later plain show and an unknown key call nothing. */
    @Test
    public void mopubInterstitialCloseReachesLuaOnce() {
        Mopub.initScreenAd("level", "mopub-screen");
        shadowOf(getMainLooper()).idle();
        Mopub.showScreenAdWithCloseCallBack("level", 7);
        shadowOf(getMainLooper()).idle();
        Mopub.showScreenAd("level");
        Mopub.showScreenAd("unknown");
        shadowOf(getMainLooper()).idle();
        assertEquals(asList("call 7 close", "release 7"), logs(Cocos2dxLuaJavaBridge.TAG));
        // The dismiss message appears twice, once for the callback show and once for the plain
        // show, while Lua is called only once.
        assertEquals(2, Collections.frequency(logs("MOPUB"), "level : onInterstitialDismissed"));
    }

    /** InMobiAd's banner and interstitial set up after the start; the banner shows in the frame layout. */
    @Test
    public void inMobiAdInitsAfterStart() {
        InMobiAd.initBannerAd("inmobi-banner", true);
        InMobiAd.initScreenAd("inmobi-screen");
        shadowOf(getMainLooper()).idle();
        // InMobi's messages are logged under the MOPUB tag. This exact list puts the screen ad's
        // init before the banner's success, even though the banner was initialized first.
        assertEquals(asList("init screen ad", "onBannerRequestSucceeded"), logs("MOPUB"));
        assertEquals("Ad: inmobi-banner", find(frame, IMBanner.class).getText().toString());
    }

    /** AppLovin's interstitial and rewarded video report "close" to the Lua callback; shows without one call nothing. */
    @Test
    public void appLovinCloseReachesOnlyItsCallback() {
        AppLovin.init();
        AppLovin.initRewardVideo();
        shadowOf(getMainLooper()).idle();
        AppLovin.showScreenWithCallback(5);
        shadowOf(getMainLooper()).idle();
        AppLovin.showRewardScreenWithCallback(6);
        shadowOf(getMainLooper()).idle();
        AppLovin.showScreen();
        AppLovin.showRewardScreen();
        shadowOf(getMainLooper()).idle();
        AppLovin.showRewardScreen();
        shadowOf(getMainLooper()).idle();
        // Callbacks 5 and 6 are each called and released once; the three later shows without a
        // callback add nothing here.
        assertEquals(asList("call 5 close", "release 5", "call 6 close", "release 6"), logs(Cocos2dxLuaJavaBridge.TAG));
        // The AppLovinAD tag must hold exactly four "ad hidden" messages across the five shows
        // above.
        assertEquals(4, Collections.frequency(logs("AppLovinAD"), "ad hidden"));
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Depth-first search: it returns the view itself when it matches, otherwise the first match
     * among its descendants in child order, or null. The loop tests instanceof before casting, so
     * a non-matching leaf ends it at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
