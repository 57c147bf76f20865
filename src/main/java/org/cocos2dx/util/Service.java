/*
 * Connects the activity to the helper singletons. init hands each one the activity, and the layout
 * where a helper places views. The lifecycle methods forward only to the helpers that use them,
 * and getRegService reports which ad wrapper classes are present.
 */
package org.cocos2dx.util;

import android.content.Intent;
import android.util.Log;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.util.applovin.AppLovin;
import org.cocos2dx.util.google.GameCenter;
import org.cocos2dx.util.google.GooglePlayService;
import org.cocos2dx.util.google.IabUtil;

public class Service {
    private final static String TAG = "Service";
    private static final String[] SERVICES = {"Mopub", 
        "Facebook", 
        "MixAd"};
    
    /**
     * Tries to load each SERVICES name as a class in this package and joins the found ones with
     * "|", then drops the trailing separator: with Mopub and Facebook present, "Mopub|Facebook|"
     * becomes "Mopub|Facebook".
     */
    public static String getRegService(){
        String services = "";
        for (String ser : SERVICES){
            try {
                Class.forName("org.cocos2dx.util." + ser);
                services += ser + "|";
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "no " + ser);
            }
        }
        return services.substring(0, services.length() - 1);
    }
    
    public static void init(Cocos2dxActivity activity, FrameLayout layout, boolean hasGms){
        Log.d(TAG, "service init");
        // GooglePlayService receives hasGms first, and hasGMS() is read afterwards to decide
        // whether the game center and billing helpers are set up at all.
        GooglePlayService.get().initActivity(activity, hasGms);
        boolean hasGoogleService = GooglePlayService.hasGMS();
        if (hasGoogleService) {
            GameCenter.get().setStatus(true);
            GameCenter.get().init(activity);
            IabUtil.get().initActivity(activity, hasGms);
        }
        Flurry.get().initContext(activity);
        Gamer.get().init(activity, hasGoogleService);
        PSNetwork.init(activity);
        PSNative.init(activity);
        Admob.get().initActivity(activity, layout);
        // The Mopub static entry points dereference the activity stored here, so they work only
        // after this line has run.
        Mopub.get().initActivity(activity, layout);
        InMobiAd.get().initActivity(activity, layout);
        AppLovin.get().initActivity(activity);
        QuickCashAD.get().initActivity(activity);
    }
    
    public static void onPause(){
        Log.d(TAG, "pause");
        Admob.get().onPause();
    }
    
    public static void onDestroy(){
        Log.d(TAG, "destroy");
        // Of the ad helpers, only Admob and Mopub are released here, and only Admob is paused and
        // resumed.
        Admob.get().onDestroy();
        Mopub.get().onDestroy();
    }
    
    public static void onResume(){
        Log.d(TAG, "resume");
        Admob.get().onResume();
    }
    
    public static void onStart() {
        Log.d(TAG, "start");
        GooglePlayService.get().onStart();
    }

    public static void onStop() {
        // Stops Google Play services. The ads stay for the restart: onPause has paused them, and
        // onDestroy releases them.
        Log.d(TAG, "stop");
        GooglePlayService.get().onStop();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePlayService.get().onActivityResult(requestCode, resultCode, data);
    }

}
