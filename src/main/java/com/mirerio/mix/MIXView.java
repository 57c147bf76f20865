/*
 * Process-wide entry point for showing web ads, kept as one instance in a static field. initWithID
 * builds it once under lock. The constructor initialises environment and configuration, creates
 * the shared WebView and starts the init and optional report tasks. showAd records the caller's
 * Activity and starts ShowAdTask, and the adShowing flag blocks overlapping shows until
 * MIXViewActivity.closeAd clears it. The listener is static, so it is shared by every caller and
 * read by MIXViewActivity through getListener.
 */
package com.mirerio.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class MIXView{

    private static Object lock = 0;
    private static Object showLock = 0;
    protected static boolean adShowing = false;
    protected static MIXView instance = null;
    protected static String currentId = null;
    private static MIXViewListener listener = null;
    protected static Activity currentActivity = null;
    private String adUnitId = null;
    private Context context = null;
    protected AdEnvironment environment = null;


    private MIXView(String id, Context context)
    {
        this.adUnitId = id;
        // The instance lives in a static field, so it keeps the application context rather than a
        // possibly short-lived Activity.
        this.context = context.getApplicationContext();
        // The init calls run before getInitUrl, isReportEnabled and getReportParams are called
        // below.
        AdEnvironment.init(this.context);
        AdConfig.init(this.context, this.adUnitId);
        AdUrlConfig.init(this.context, this.adUnitId);
        MIXViewActivity.setupWebView(this.context);
        String url = AdUrlConfig.getInitUrl();
        InitTask initTask = new InitTask(this, url);
        initTask.start();
        if(AdConfig.isReportEnabled()){
            List params = AdEnvironment.getReportParams();
            String reportUrl = AdUrlConfig.getReportUrl();
            ReportTask reportTask = new ReportTask(this, params, reportUrl);
            reportTask.start();
        }
        this.environment = new AdEnvironment();
    }

    protected static MIXViewListener getListener()
    {
        return listener;
    }

    protected static void startAdActivity()
    {
        // currentActivity is set by showAd before ShowAdTask starts, so this must not be reached
        // before a show has begun.
        Intent intent = new Intent(currentActivity, MIXViewActivity.class);
        currentActivity.startActivity(intent);
    }


    public static MIXView initWithID(String id, Context context){
        synchronized(lock){
            // Once an instance exists, later calls return it and ignore their id and context.
            if(MIXView.instance == null){
                if(context == null){
                AdLog.error("The third param in initWithID(...,...,Context context) shouldn't be null.");
                    return null;
                }
                else{
                    // A null id is only logged; construction still goes ahead with it.
                    if(id == null)
                        AdLog.error("The first param in initWithID(String adUnitID,...,...) shouldn't be null");
                    MIXView.instance = new MIXView(id, context);
                }
            }
            return MIXView.instance;
        }
    }

    public final boolean adIsReady(String placementStr){
        // Reads through the static instance, not this, so the answer comes from the singleton's
        // environment.
        return MIXView.instance.environment.isAdReady(placementStr);
    }

    public final void preloadAd(final String placementStr){
        if(AdEnvironment.canPreload()){
            PreloadTask preloadTask = new PreloadTask(this, placementStr);
            preloadTask.start();
        }
    }

    public final void setListener(final MIXViewListener listener){
        // Stored statically, so a new listener replaces the previous one for every caller.
        MIXView.listener = listener;
    }

    public final void showAd(final Activity originalActivity, final String placementStr){
        synchronized(showLock){}
        // A call made while an ad is showing returns without any log or callback.
        if(!adShowing){
            // The flag is claimed first, and each failure branch below resets it; on success it
            // stays set until closeAd clears it.
            adShowing = true;
            if(AdEnvironment.isNetworkAvailable()){
                if(originalActivity != null){
                    if(MIXView.instance != null){
                        // Null or empty placement falls back to "default"; for example, showAd(a,
                        // "") starts a task for "default".
                        String realStr = (placementStr == null || placementStr.equals(""))? "default" : placementStr ;
                        MIXView.currentActivity = originalActivity;
                        ShowAdTask task = new ShowAdTask(MIXView.instance, realStr);
                        task.start();
                    }else{
                        adShowing = false;
                        AdLog.error("Please call initWithID method before showing ad.");
                    }
                }else{
                    adShowing = false;
                    AdLog.error("The param : originalActivity is invalid.");
                }
            }else{
                adShowing = false;
                AdLog.error("No internet-connection.");
                // Only the no-network failure notifies the listener, and it passes the original
                // placementStr, which may be null.
                if(listener != null){
                    MIXView.listener.mixViewDidFailtoShowAd(placementStr);
                }
            }
        }
    }

    
}
