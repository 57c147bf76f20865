/*
 * Bridges Lua to AppLovin interstitial and rewarded video ads through one eagerly built singleton.
 * initActivity must store the activity first, because every static entry point posts its work to
 * that activity's UI thread and then calls the matching underscore method on the singleton. init
 * builds the interstitial dialog, and initRewardVideo creates and preloads the rewarded ad. A show
 * call displays an ad only when one is already loaded. When either kind of ad is hidden,
 * DisplayListener passes the single shared close handle to callback, which invokes the Lua
 * function on the GL thread.
 */
package org.cocos2dx.util.applovin;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppLovin
{
    private final static String TAG = "AppLovinAD";
    /**
     * Every static entry point reaches the instance state through get(), so there is only this one
     * set of fields.
     */
    private final static AppLovin applovin = new AppLovin();
    /**
     * Set only by initActivity, and dereferenced by every static entry point, so initActivity must
     * run before any of them.
     */
    private Cocos2dxActivity activity;
    /**
     * Lua function handle to invoke when an ad is hidden, where -1 means none. Interstitial and
     * rewarded shows share this one slot, so storing a handle before the previous ad is hidden
     * replaces the older one.
     */
    private int screenAdCloseCallbackId = -1;
    /**
     * Created by _initRewardVideo, which must have run before _showRewardScreen is used.
     */
    private AppLovinIncentivizedInterstitial myIncent;//激励视频
    /**
     * The interstitial that carries this bridge's listeners; showScreen shows it, so its hide
     * reaches the Lua handle.
     */
    private AppLovinInterstitialAdDialog adDialog;


    private AppLovin()
    {
    }

    public static AppLovin get()
    {
        return applovin;
    }

    public void initActivity(Cocos2dxActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Posts _init to the UI thread, where the SDK and the dialog are created.
     */
    public static void init()//初始化窗口
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get()._init();


            }
        });
    }
    public static void initRewardVideo()//初始化激励视频
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get()._initRewardVideo();
            }
        });
    }

    public static void showRewardScreen()//显示窗口
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get()._showRewardScreen();
            }
        });
    }

    /**
     * The handle is written inside the posted Runnable, so the write happens on the UI thread just
     * before the show that may later fire adHidden.
     */
    public static void showRewardScreenWithCallback(final int call)
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get().screenAdCloseCallbackId = call;
                get()._showRewardScreen();
            }
        });
    }

    public static void showScreen()//显示窗口
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get()._showScreen();
            }
        });
    }

    public static void showScreenWithCallback(final int call)
    {
        get().activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                get().screenAdCloseCallbackId = call;
                get()._showScreen();
            }
        });
    }

    /**
     * Creates the rewarded interstitial and starts loading its first ad. The load outcome only
     * reaches the log through AdLoadListener.
     */
    public void _initRewardVideo()
    {
        myIncent = AppLovinIncentivizedInterstitial.create( activity );
        myIncent.preload( new AdLoadListener() );
    }

    /**
     * initializeSdk runs before getInstance supplies the SDK the dialog is built from. The four
     * listeners are attached once here and stay with the dialog for every later show.
     */
    private void _init()
    {

        AppLovinSdk.initializeSdk(get().activity);
        adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        adDialog.setAdClickListener(new AdClickListener());
        adDialog.setAdDisplayListener(new DisplayListener());
        adDialog.setAdLoadListener(new AdLoadListener());
        adDialog.setAdVideoPlaybackListener(new AdPlaybackListener());
    }

    /**
     * When an ad is loaded it is shown with a new DisplayListener, so its hide also fires the
     * stored close handle. Otherwise only another preload starts, nothing is shown, and any stored
     * handle waits for a later hide.
     */
    public void _showRewardScreen()
    {
        if (myIncent.isAdReadyToDisplay())
        {
            myIncent.show( activity, new AdRewardListener(), new AdPlaybackListener(), new DisplayListener() );
        }
        else
            myIncent.preload( new AdLoadListener() );
    }

    /**
     * adDialog stays null until _init has run. In that case, or when no ad is loaded, nothing is
     * shown and a handle stored by showScreenWithCallback stays in the field.
     */
    public void _showScreen()
    {
        if (adDialog != null && adDialog.isAdReadyToDisplay())
        {
            Log.d(TAG, "show screen");
            adDialog.show();
        }
        else
        {
            Log.d(TAG, " screen is not load");

        }
    }

    /**
     * Lua functions are invoked on the GL thread. The handle is released after one call and the
     * field is reset to -1 unless a newer handle was stored meanwhile, so a later hide with no new
     * handle calls nothing.
     */
    private void callback(final int callbackId, final String content)
    {
        get().activity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (callbackId != -1)
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, content);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackId);
                    // A newer handle, stored after this hide, stays for the next hide.
                    if (screenAdCloseCallbackId == callbackId)
                    {
                        screenAdCloseCallbackId = -1;
                    }
                }
            }
        });
    }


    /**
     * Serves both the interstitial dialog and each rewarded show. Only adHidden reaches Lua,
     * sending the string close.
     */
    private class DisplayListener implements AppLovinAdDisplayListener
    {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd)
        {
            Log.d(TAG, "ad display ");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd)
        {
            Log.d(TAG, "ad hidden");
            callback(screenAdCloseCallbackId, "close");
        }
    }

    private class AdPlaybackListener implements AppLovinAdVideoPlaybackListener
    {
        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd)
        {
            Log.d(TAG, "ad video Playback Began");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b)
        {
            Log.d(TAG, "ad video Playback Ended");
        }
    }

    private class AdClickListener implements AppLovinAdClickListener
    {
        @Override
        public void adClicked(AppLovinAd appLovinAd)
        {
            Log.d(TAG, "ad click");

        }
    }

    /**
     * Used for every preload and for the dialog. It only logs, so a failed load is not reported to
     * Lua and triggers no retry here.
     */
    private class AdLoadListener implements AppLovinAdLoadListener
    {

        @Override
        public void adReceived(AppLovinAd appLovinAd)
        {
            Log.d(TAG, "ad receive");
        }

        @Override
        public void failedToReceiveAd(int errorCode)
        {
            Log.d(TAG, "failed to receive : " + errorCode);
        }
    }

    /**
     * All five reward outcomes are ignored, so the only signal Lua gets from a rewarded ad is the
     * close string sent by DisplayListener.
     */
    private class AdRewardListener implements AppLovinAdRewardListener
    {
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map map)
        {
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map map)
        {
        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map map)
        {
        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode)
        {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd)
        {

        }
    }
}
