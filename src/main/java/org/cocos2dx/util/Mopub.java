/*
 * Wraps the MoPub SDK for a cocos2d-x game. Static entry points, called from the game side, post
 * work onto the UI thread and pass it to the one shared instance's underscore-prefixed methods.
 * initActivity must run first, since every static entry reads the stored activity. One banner sits
 * at the bottom of the frame layout inside a wrapper view. Interstitials are kept in a map under
 * caller-chosen keys, loaded when created, and loaded again whenever one is dismissed. A Lua
 * callback id stored by showScreenAdWithCloseCallBack is called on the GL thread when an
 * interstitial closes, and is then released.
 */
package org.cocos2dx.util;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Mopub {


    /**
     * Only logs each banner event. A failed load changes no state here, so isBannerShow stays as
     * _showBannerAd left it.
     */
    class BannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerClicked(MoPubView view) {
            Log.d(TAG, "banner click");
        }

        @Override
        public void onBannerCollapsed(MoPubView view) {
            Log.d(TAG, "banner collapsed");
        }

        @Override
        public void onBannerExpanded(MoPubView view) {
            Log.d(TAG, "banner expanded");
        }

        @Override
        public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
            Log.d(TAG, "banner failed");
        }

        @Override
        public void onBannerLoaded(MoPubView view) {
            Log.d(TAG, "banner loaded");
        }
    }

    public class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        /**
         * The map key this listener's interstitial was stored under, used in the logs and to
         * reload that same entry after dismissal.
         */
        String key;
        
        public InterstitialListener(String key){
            this.key = key;
        }
        
        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Log.d(TAG, key + " : onInterstitialClicked");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Log.d(TAG, key + " : onInterstitialDismissed");
            // Starts loading the next ad for this key, so a later _displayInterstitial call can
            // find it ready.
            loadScreenAd(key);
            // The pending id is read at dismissal time. If it is -1, callback still posts to the
            // GL thread but calls nothing.
            callback(screenAdCloseCallbackId, "close");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.d(TAG, key + " : onInterstitialFailed");
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d(TAG, key + " : onInterstitialLoaded");
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Log.d(TAG, key + " : onInterstitialShown");
        }

    }


    private Cocos2dxActivity activity;
    /**
     * Created eagerly, so get() never returns null. Its activity stays null until initActivity.
     */
    private static Mopub mopub = new Mopub();
    private static String TAG = "MOPUB";
    private MoPubView moPubView;
    private FrameLayout mFrameLayout;
    /**
     * One interstitial per key. A repeated initScreenAd with the same key replaces the entry, and
     * onDestroy destroys whatever values remain.
     */
    private Map<String, MoPubInterstitial> interstitialMap = new HashMap<String, MoPubInterstitial>();
    /**
     * -1 means no Lua close callback is pending. It returns to -1 once the function is called and
     * released, unless a newer id was stored meanwhile.
     */
    private int screenAdCloseCallbackId = -1;
    /**
     * True from _showBannerAd until _hideBannerAd or onDestroy, so repeated show calls do not
     * reload the banner.
     */
    private boolean isBannerShow;

    private Mopub() {}

    public static Mopub get() {
        return mopub;
    }

    /**
     * With showNow false, the banner is built and attached but not loaded until showBannerAd.
     */
    public static void initBannerAd(final String bannerId, 
            final boolean showNow) {
        get().activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (get().activity == null) {
                    Log.d(TAG, "activity is null");
                    return;
                }
                get()._init(bannerId, showNow);
            }
        });
    }

    public static void hideBannerAd() {
        get().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                get()._hideBannerAd();
            }

        });

    }

    public static void showBannerAd() {
        get().activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                get()._showBannerAd();
            }

        });

    }

    public static void initScreenAd(final String key, final String interstitialAdId) {
        get().activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (get().activity == null){
                    Log.d(TAG, "activity is null");
                    return;
                }
                get()._initInterstitialAd(key, interstitialAdId);
            }
        });
    }

    public static void showScreenAd(final String key) {
        get().activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (get().activity == null){
                    Log.d(TAG, "activity is null");
                    return;
                }
                get()._displayInterstitial(key);
            }
        });

    }

    /**
     * The id is stored on the calling thread before the show is posted, so it is pending before
     * any dismissal can arrive.
     */
    public static void showScreenAdWithCloseCallBack(final String key, int callbackId){
        get().screenAdCloseCallbackId = callbackId;
        get().activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (get().activity == null){
                    Log.d(TAG, "activity is null");
                    return;
                }
                get()._displayInterstitial(key);
            }
        });
    }

    /**
     * Must be called before any static entry point. The layout is the parent that each banner
     * wrapper is added to.
     */
    public void initActivity(Cocos2dxActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.mFrameLayout = layout;
    }

    /**
     * Calling this again destroys the previous banner view and takes its wrapper out of the frame
     * layout before building a new one.
     */
    private void _init(final String bannerId, final boolean showNow) {
        if (moPubView != null) {
            moPubView.destroy();
            // The banner's parent is the RelativeLayout wrapper built below, so this removes the
            // whole bottom strip rather than only the ad view.
            mFrameLayout.removeView((View) moPubView.getParent());
        }
        moPubView = new MoPubView(activity);
        moPubView.setAdUnitId(bannerId);
        moPubView.setBannerAdListener(new BannerListener());
        RelativeLayout lay = new RelativeLayout(activity);
        float scale = activity.getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, rounding to nearest: density 2.0 gives 100.5, cast to 100 px;
        // density 1.5 gives 75.5, cast to 75 px.
        int height = (int) (50 * scale + 0.5f);
        Log.d(TAG, "db to px : " + height);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height);
        // The wrapper is added to the FrameLayout without params, so it fills the frame and this
        // rule pins the banner to the screen bottom.
        layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lay.addView(moPubView, layParams);
        mFrameLayout.addView(lay);
        if (showNow) {
            moPubView.loadAd();
        }
    }

    private void _hideBannerAd() {
        if (moPubView == null) {
            Log.d(TAG, "mopub banner is not init");
            return;
        }
        Log.d(TAG, "mopub banner hide");
        // INVISIBLE keeps the banner's space in the layout, and disabling stops it taking input
        // while hidden.
        moPubView.setEnabled(false);
        moPubView.setVisibility(View.INVISIBLE);
        isBannerShow = false;
    }

    private void _showBannerAd() {
        if (moPubView == null) {
            Log.d(TAG, "mopub banner is not init");
            return;
        }
        if (isBannerShow) {
            Log.d(TAG, "banner has show ");
            return;
        }
        Log.d(TAG, "mopub banner show");
        // Each show after a hide loads a fresh ad before the view becomes visible again.
        moPubView.loadAd();
        moPubView.setEnabled(true);
        moPubView.setVisibility(View.VISIBLE);
        isBannerShow = true;

    }

    private void _initInterstitialAd(String key, String interstitialAdId) {
        
            Log.d(TAG, "init screen ad");
            // The new interstitial gets a listener bound to the same key, so dismissals reload and
            // log under that key.
            MoPubInterstitial moPubInterstitial = new MoPubInterstitial(activity, interstitialAdId);
            moPubInterstitial.setInterstitialAdListener(new InterstitialListener(key));
            interstitialMap.put(key, moPubInterstitial);
            loadScreenAd(key);
    }

    private void loadScreenAd(String key) {
        MoPubInterstitial moPubInterstitial = interstitialMap.get(key);
        if (moPubInterstitial != null){
            moPubInterstitial.load();
        }
    }

    /**
     * An unknown key does nothing. A not-ready ad is only logged, so a close id stored just before
     * stays pending for a later dismissal.
     */
    public void _displayInterstitial(String key) {
        Log.d(TAG, "show screen ad");
        MoPubInterstitial moPubInterstitial = interstitialMap.get(key);
        if (moPubInterstitial != null){
            if (moPubInterstitial.isReady()) {
                moPubInterstitial.show();
            } else {
                Log.d(TAG, "screen ad not load");
            }
        }
    }
    
    public void onDestroy(){
        if (moPubView != null) {
            Log.d(TAG, "mopub banner destroy");
            moPubView.destroy();
            isBannerShow = false;
        }
        // The interstitials are destroyed but stay in the map, and the banner wrapper stays
        // attached to the layout.
        for (MoPubInterstitial ads : interstitialMap.values()){
            ads.destroy();
        }
    }
    
    /**
     * Lua functions are called on the GL thread, hence runOnGLThread. callbackId is the value
     * captured when the interstitial was dismissed, not the field's value at run time.
     */
    private void callback(final int callbackId, final String content) {
        get().activity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                if (callbackId != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, content);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                    // A newer id, stored after this close, stays for the next close.
                    if (screenAdCloseCallbackId == callbackId) {
                        screenAdCloseCallbackId = -1;
                    }
                }
            }
        });
    }
}
