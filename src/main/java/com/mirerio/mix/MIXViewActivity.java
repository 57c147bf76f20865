/*
 * Full-screen host for the single WebView shared through a static field. setupWebView builds it
 * during SDK init, loadContent fills it while hidden, and onCreate moves it into a transparent
 * layout. Clicks run promptDownload, then startDownloadChecked, then handleClick, with optional
 * confirm dialogs between steps. reportImpression and reportClose share impressionPending, so at
 * most one close report follows each impression. closeAd is guarded by closed, which onCreate
 * resets for each new showing.
 */
package com.mirerio.mix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;

public class MIXViewActivity extends Activity{

    /**
     * Set in onCreate; the dialog builders and closeAd use it to reach the live activity.
     */
    protected static MIXViewActivity instance = null;
    private static WebView webView = null;
    private RelativeLayout layout = null;
    protected static String baseUrl = null;
    protected static String closeUrl = null;
    protected static String adId = null;
    protected static String objectId = null;
    protected static String confirmDownload = null;
    protected static String warnMobileData = null;
    /**
     * True from reportImpression until the next reportClose, so a close or click after an
     * impression is tracked once.
     */
    private static boolean impressionPending = false;
    static long impressionTime = 0;
    private static boolean closed = false;
    protected static HashSet urlSet = new HashSet();
    private AlertDialog dialog = null;

    protected static void closeAd(){
        // Back presses and script close requests can both arrive; the flag keeps the report and
        // the listener callback to one per showing.
        if(!MIXViewActivity.closed){
            MIXViewActivity.closed = true;
            reportClose();
            if(MIXView.getListener() != null){
                MIXView.getListener().mixViewDidClosed(adId);
            }
            if(MIXViewActivity.instance != null){
                MIXViewActivity.webView.loadData("", "text/html", "UTF-8");
                // adShowing is cleared only when an activity exists to finish, which lets
                // MIXView.showAd accept the next ad.
                MIXView.adShowing = false;
                MIXViewActivity.instance.finish();
            }
            AdLog.debug("ad close.");
        }
    }

    protected static void setupWebView(Context context){
            // Each call replaces the static WebView, so content loaded into an earlier one is no
            // longer reachable.
            WebView webView = new WebView(context);
            webView.setWebViewClient(new AdWebViewClient());

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            AdLog.debug("enable the javaScriptEnable");
            // Before API 17 a script can reach every public method of the bridge, through
            // reflection too; from 17 only its @JavascriptInterface methods.
            if (Build.VERSION.SDK_INT >= 17) {
                webView.addJavascriptInterface(new JsObject(), "external");
            }
            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);
            settings.setSupportZoom(false);
            settings.setPluginsEnabled(true);
            // Cached copies are used whenever present, even if stale, and the network is used only
            // on a cache miss.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // A zero colour value is fully transparent, so the transparent activity layout shows
            // through.
            webView.setBackgroundColor(0);
            webView.setDownloadListener(new AdDownloadListener(context));
            MIXViewActivity.webView = webView;
            // The view is not yet laid out here, so the logged size is zero by zero.
            logWebViewSize("init",MIXViewActivity.webView);
    }
    

    private static void logWebViewSize(String location,WebView webView){
        int height = webView.getHeight();
        int width = webView.getWidth();
        AdLog.debug("type :"+location+" height: "+height+" Width: "+width);
    }


    protected static boolean loadContent(String html){
        boolean ret = false;
        try{
            if(MIXViewActivity.webView != null){
                // Kept hidden while the page loads; making it visible again happens outside this
                // method.
                MIXViewActivity.webView.setVisibility(View.GONE);

                // Returns true once the load has been queued; page load errors after this point do
                // not reach ret.
                MIXViewActivity.webView.loadDataWithBaseURL(AdConfig.getBaseUrl(), html, "text/html", "UTF-8", null);
                logWebViewSize("loadContent",MIXViewActivity.webView); 
                ret = true;
            }else{
                AdLog.warn("Generate MIXWebView error.");
            }
        }catch(Exception e){
            AdLog.error("Load ad content to MIXWebView exception." + e.toString());
            try
            {
                // Builds the error-report URL from baseUrl with screen size, language and OS
                // version appended.
                String url = MIXViewActivity.baseUrl + "&type=2&G-ErrorNum=&&width=" + AdEnvironment.getScreenWidth();
                url += "&height=" + AdEnvironment.getScreenHeight();
                // URLEncoder writes spaces as '+', so they are rewritten as %20; for example, "en
                // US" becomes "en+US" and then "en%20US".
                url += "&os_lang=" + URLEncoder.encode(AdEnvironment.getLanguage(), "UTF-8").replaceAll("\\+", "%20");
                url += "&os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8").replaceAll("\\+", "%20");

                new ErrorReportTask(url).start();
            }
            catch (UnsupportedEncodingException ignored)
            {
            }
            // The listener is told of the failure even when building the report URL threw, since
            // that exception is swallowed.
            if (MIXView.getListener() != null)
            {
                MIXView.getListener().mixViewDidFailtoShowAd(adId);
            }
        }
        return ret;
    }


    protected static void reportImpression(String closeurl){
        AdLog.debug("impAdpage functin");
        // The timestamp is kept in a package-visible static for other classes to read.
        impressionTime = new Date().getTime();
        impressionPending = true;
        ImpressionTask task = new ImpressionTask(closeurl);
        task.start();
    }

    private static void reportClose(){
        if(impressionPending){
            long time = new Date().getTime();
            // send close report
            if(MIXViewActivity.closeUrl != null){
                // The close report is sent only if closeUrl is set, but the pending flag is
                // cleared either way.
                CloseTrackingTask task = new CloseTrackingTask(time);
                task.start();
            }
            impressionPending = false;
        }
    }

    

/******************** click utils *******************************/
    protected static void promptDownload(final String url){
        // Only the exact string "1" turns on the confirmation dialog; null or any other value
        // skips straight to the next check.
        if ("1".equals(MIXViewActivity.confirmDownload))
        {
            // The dialog is attached to the current activity instance, so this must run while the
            // ad activity is alive.
            AlertDialog.Builder builder = new AlertDialog.Builder(MIXViewActivity.instance);
            builder.setMessage("确认下载吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DownloadConfirmListener(url));
            
            builder.setNegativeButton("取消", new DownloadCancelListener());
            builder.create().show();
        }else{
            startDownloadChecked(url);
        }
    }

    public static void startDownloadChecked(String url){
        // The mobile-data warning appears only when the flag is "1" and the device is on a mobile
        // network; otherwise the click proceeds at once.
        if (("1".equals(MIXViewActivity.warnMobileData)) && (AdEnvironment.isMobileNetwork()))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MIXViewActivity.instance);
            builder.setMessage("当前正在使用2G/3G网络可能会产生流量费用，是否继续下载？");
            builder.setTitle("提示");
            builder.setPositiveButton("继续下载", new MobileDataConfirmListener(url));
            builder.setNegativeButton("取消下载", new MobileDataCancelListener());
            builder.create().show();
        }else{
            handleClick(url);
        }
    }

    protected static void handleClick(final String url){
        try{
            // A click ends the impression, so the close report is sent before the click is
            // tracked.
            reportClose();
            // The argument must be "<target>/<tracking>" with each part URL-encoded, so any slash
            // inside a part must be encoded; for example, "A%2FB/C%3D1" gives realUrl "A/B" and
            // trackUrl "C=1".
            String[] urls = url.split("/");
            String realUrl = URLDecoder.decode(urls[0], "UTF-8");
            String trackUrl = URLDecoder.decode(urls[1], "UTF-8");

            AdLog.debugValue("urls",url);

            AdLog.debugValue("trackUrl",trackUrl);
            AdLog.debugValue("gotoUrl",realUrl);

            if(trackUrl != null){
                StringBuilder sb = new StringBuilder();
                sb.append(trackUrl);
                // Appends the same device fields as the error report, plus pre=0 and the jailbreak
                // flag.
                sb.append("&width=" + AdEnvironment.getScreenWidth());
                sb.append("&height=" + AdEnvironment.getScreenHeight());
                sb.append("&os_lang=" + URLEncoder.encode(AdEnvironment.getLanguage(), "UTF-8").replaceAll("\\+", "%20"));
                sb.append("&os_ver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8").replaceAll("\\+", "%20"));
                sb.append("&pre=0");
                sb.append("&jailbreak=" + AdEnvironment.getJailbreakFlag());
                TrackingTask task = new TrackingTask(sb);
                task.start();
            }
            if(MIXView.getListener() != null){
                MIXView.getListener().mixViewDidClickedAd(adId);
            }

            // Fills the {UUID} and {OID} placeholders in the target before it is loaded; the UUID
            // is encoded with spaces as %20.
            realUrl = realUrl.replace("{UUID}", URLEncoder.encode(AdEnvironment.getUuid(), "UTF-8").replaceAll("\\+", "%20")).replace("{OID}", objectId);
            if(realUrl != null){
                AdLog.debug(realUrl);
                // The target opens in the ad WebView itself rather than in an external browser.
                MIXViewActivity.webView.loadUrl(realUrl);
            }
        }catch(UnsupportedEncodingException e){
            
        }
    }
    
    protected final void installApk(String reason, File file)
    {
            try
            {
                AdLog.debug("ready to install :" + reason);
                Intent intent = new Intent();
                // NEW_TASK makes the installer open as a separate task from the ad activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
                // The ad is closed once the installer has been launched; if startActivity throws,
                // the ad stays open.
                closeAd();
            }
            catch (Exception e)
            {
                AdLog.error("Install apk exception." + e.toString());
            }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;
        // Re-arms closeAd for this showing after a previous close set the flag.
        MIXViewActivity.closed = false;
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(0xff000000);
        // Black with zero alpha, so the layout itself draws nothing behind the page.
        layout.getBackground().setAlpha(0);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(param);
        if(MIXViewActivity.webView != null){
            // A view can have only one parent, so the shared WebView is taken out of the previous
            // activity's layout before being added here.
            if(MIXViewActivity.webView.getParent() != null){
                ((ViewGroup)MIXViewActivity.webView.getParent()).removeAllViews();
            }
            RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            param2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(MIXViewActivity.webView, param2);
            logWebViewSize("showad",MIXViewActivity.webView);
        }
        this.setContentView(layout);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Acts on the first key-down of a back press only, ignoring auto-repeat events.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            closeAd();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
