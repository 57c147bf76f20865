/*
 * A singleton connects game calls, which arrive as static methods with keys and Lua function ids,
 * to the Google Mobile Ads SDK. It keeps one InterstitialAd per caller-chosen key and a single
 * banner AdView. initActivity must run before any static entry point, because each entry point
 * posts its work to the UI thread through the stored activity. Interstitials reload after each
 * close or failed load. A close also runs the stored Lua callback on the GL thread. The banner's
 * visibility is tracked in isBannerShow, and the activity's lifecycle is forwarded to the AdView
 * through onResume, onPause and onDestroy.
 */
package org.cocos2dx.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Admob {
	private static String TAG = "Admob";
	private static Admob admob = new Admob();
	public static Admob get(){return admob;}
	private Cocos2dxActivity activity;
	/**
	 * Holds one interstitial per key. Calling initScreenAd again with the same key replaces the
	 * entry, so later loads and shows use the newest ad.
	 */
	private Map<String,InterstitialAd>interstitialMap = new HashMap<String,InterstitialAd>();
	/**
	 * Set true by _loadBannerAd and _showBannerAd, and false by _hideBannerAd and onDestroy.
	 * _showBannerAd checks it so that a second show does not send another request.
	 */
	private boolean isBannerShow = false;
	private FrameLayout mFrameLayout;
	private AdView adView;
	/**
	 * Lua function id to call when an interstitial closes, or -1 for none. There is only one slot
	 * for all keys, so the most recent setter wins.
	 */
	private int screenAdCloseCallbackId=-1;
	
	private Admob() {}
	
	/**
	 * The ad is created and its first load starts on the UI thread. A later showScreenAd with the
	 * same key displays it once it has loaded.
	 */
	public static void initScreenAd(final String key,final String interstitialAdId) {
		System.out.println(key + " " +interstitialAdId);
		Admob.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Admob.get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				Admob.get()._initInterstitialAd(key,interstitialAdId);
			}
		});
	}
	
	public static void showScreenAd(final String key) {
		Admob.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Admob.get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				Admob.get()._displayInterstitial(key);
			}
		});
	}
	
	/**
	 * The id is stored on the calling thread before the show is posted, so it is already in place
	 * when onAdClosed fires. A second call before that close replaces it.
	 */
	public static void showScreenAdWithCloseCallBack(final String key,int callback) {
		Admob.get().screenAdCloseCallbackId = callback;
		Admob.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(Admob.get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				Admob.get()._displayInterstitial(key);
			}
		});
	}

	public static void initBannerAd(final String AD_UNIT_ID , final boolean showNow){
		Admob.get().activity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi") 
			@Override
			public void run() {
				if(Admob.get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				Admob.get()._initBannerAd(AD_UNIT_ID,showNow);
			}
		});
	}
	
	/**
	 * Nothing happens before initBannerAd, because _hideBannerAd and _showBannerAd return early
	 * while adView is null.
	 */
	public static void hideBannerAd(){
		Admob.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Admob.get()._hideBannerAd();
			}
		});
	}
	
	public static void showBannerAd(){
		Admob.get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Admob.get()._showBannerAd();
			}
		});
	}
	/**
	 * init
	 * @param activity 
	 * @param mFrameLayout 
	 */
	public void initActivity(Cocos2dxActivity activity,FrameLayout mFrameLayout){
		// Must run before any static method. Every static method reaches the UI thread through
		// this activity, and the banner is added to this layout.
		this.activity = activity;
		this.mFrameLayout = mFrameLayout;
	}

	/**
	 * init screen ad
	 */
	private void _initInterstitialAd(final String key,String interstitialAdId) {
		Log.d(TAG,"init screen ad");
		// The listener keeps the key, so its callbacks reload and report the right entry in the
		// map.
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialAdId);
		interstitial.setAdListener(new ScreenAdListener(key));
		interstitialMap.put(key, interstitial);
		// The load starts right away so that the ad may be ready by the time _displayInterstitial
		// is called.
		loadScreenAd(key);
	}
	
	class ScreenAdListener extends AdListener{
		String key;
		String descr="screen";
		public ScreenAdListener(String key){
			this.key = key;
		}
		@Override
		public void onAdOpened() {
			Log.d(TAG,key +" : "+ descr + " admob ad open");
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errMsg ="";
			// The mapping only affects the log text. Codes the switch does not list fall into the
			// default message.
			switch(errorCode){
				case    AdRequest.ERROR_CODE_INTERNAL_ERROR:// 0
					errMsg = "ERROR_CODE_INVALID_REQUEST";
					break;
				case    AdRequest.ERROR_CODE_INVALID_REQUEST:// 1
					errMsg = "ERROR_CODE_INVALID_REQUEST";
					break;
				case    AdRequest.ERROR_CODE_NETWORK_ERROR://2
					errMsg = "ERROR_CODE_NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL://3
					errMsg = "ERROR_CODE_NO_FILL";
					break;
				default:
					errMsg = "unkown error";
					break;
			}
			Log.d(TAG,key +" : "+ descr + " admob ad load fail error : " + errMsg);
			// Reloads straight after a failure, so a new request follows every failed load.
			loadScreenAd(key);
		}
		@Override
		public void onAdClosed() {
			Log.d(TAG,key +" : "+ descr + " admob ad close");
			// A shown interstitial is reloaded so the same key can be displayed again. Then the
			// stored close callback, if any, is run.
			loadScreenAd(key);
			callback(screenAdCloseCallbackId,"close");
		}
		@Override
		public void onAdLoaded() {
			Log.d(TAG,key +" : "+ descr + " admob ad loaded");
		}
	}
	
	/**
	 * Requests are built with the emulator registered as a test device. A key that was never
	 * initialised makes this a no-op.
	 */
	private void loadScreenAd(String key) {
		AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.build();
		InterstitialAd interstitial = interstitialMap.get(key);
		if(interstitial != null){
			interstitial.loadAd(adRequest);
		}
	}

	
	/**
	 * Shows the ad only if it has finished loading. Otherwise it logs and returns, and nothing is
	 * queued. An unknown key does nothing at all.
	 */
	public void _displayInterstitial(String key) {
		InterstitialAd interstitial = interstitialMap.get(key);
		if(interstitial != null){
			Log.d(TAG,"show screen ad");
			if (interstitial.isLoaded()) {
				interstitial.show();
			} else {
				Log.d(TAG,"screen ad not load");
			}
		}
	}
	
	//banner ad section 

	private class BannerListener extends AdListener{
		/**
		 * Banner callbacks only log. Unlike ScreenAdListener, a failed banner load does not
		 * trigger a new request here.
		 */
		String descr="banner";
		public void onAdOpened() {
			Log.d(TAG,descr+ " admob ad open");
		}
		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errMsg ="";
			switch(errorCode){
				case    AdRequest.ERROR_CODE_INTERNAL_ERROR:// 0
					errMsg = "ERROR_CODE_INVALID_REQUEST";
					break;
				case    AdRequest.ERROR_CODE_INVALID_REQUEST:// 1
					errMsg = "ERROR_CODE_INVALID_REQUEST";
					break;
				case    AdRequest.ERROR_CODE_NETWORK_ERROR://2
					errMsg = "ERROR_CODE_NETWORK_ERROR";
					break;
				case AdRequest.ERROR_CODE_NO_FILL://3
					errMsg = "ERROR_CODE_NO_FILL";
					break;
				default:
					errMsg = "unkown error";
					break;
			}
			Log.d(TAG,descr + " admob ad load fail error : " + errMsg);
		}
		public void onAdClosed() {
			Log.d(TAG,descr + " admob ad close");
		}
		public void onAdLeftApplication() {
			Log.d(TAG,descr + " admob ad Left Application");
		}
		public void onAdLoaded() {
			Log.d(TAG,descr+ " admob ad loaded");
		}
	}
	
	/**
	 * Builds a smart-banner AdView inside a RelativeLayout and lays it over the game's
	 * FrameLayout. Each call adds another layout, and adView then refers only to the newest view.
	 */
	private void _initBannerAd(String AD_UNIT_ID,boolean showNow){
		Log.d(TAG,"load banner ad");
		int x = getDisplaySize(activity.getWindowManager().getDefaultDisplay()).x;
		adView= new AdView(activity);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		
		RelativeLayout relativeLayout = new RelativeLayout(activity);
		// define below, above, etc
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Together these rules place the banner relative to the parent's bottom edge within the
        // full-size RelativeLayout.
        adViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(adView,adViewParams);
		mFrameLayout.addView(relativeLayout);
		
		adView.setAdListener(new BannerListener());
		adView.setBackgroundColor(Color.BLACK);
		// This second call overrides BLACK, so the banner background ends up transparent.
		adView.setBackgroundColor(Color.TRANSPARENT);
		// When showNow is false the AdView stays in the layout, but no request is made until
		// showBannerAd.
		if(showNow){
			_showBannerAd();
		}
	}
	
	/**
	 * Every show sends a fresh ad request rather than reusing the last ad.
	 */
	private void _loadBannerAd(){
		Log.d(TAG,"load banner ad");
		isBannerShow = true;
		AdRequest adRequest = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("C34DD60E261E538F2F01E5F2876A9D4F")
							.build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Hides, disables and pauses the view but leaves it in the layout, so _showBannerAd can reuse
	 * it.
	 */
	private void _hideBannerAd(){
		if(isInitBanner()){
			get().adView.setEnabled(false);
			adView.setVisibility(AdView.INVISIBLE);
			adView.pause();
			isBannerShow = false;
		}
	}
	
	/**
	 * If the banner is already marked shown, this only logs. Otherwise it makes the view visible,
	 * requests a new ad and resumes the view.
	 */
	private void _showBannerAd(){
		if(isInitBanner()){
			if(isBannerShow){
				Log.d(TAG,"banner has show ");
			}
			else{
				Log.d(TAG,"banner show ");
				get().adView.setEnabled(true);
				get().adView.setVisibility(AdView.VISIBLE);
				_loadBannerAd();
				adView.resume();
				isBannerShow = true;
			}
		}
	}
	
	private boolean isInitBanner(){
		return adView != null;
	}
	
	public void onResume() {
		if(isInitBanner()){
			Log.d(TAG,"resume");
			adView.resume();
		}
	}
	
	public void onPause() {
		if(adView!=null){
			Log.d(TAG,"pause");
			adView.pause();
		}
	}
	
	/**
	 * adView stays non-null after destroy, so isInitBanner still reports true.
	 */
	public void onDestroy() {
		if(adView!=null){
			Log.d(TAG,"destroy");
			adView.destroy();
			isBannerShow = false;
		}
	}
	
	/**
	 * 获得屏幕大小
	 * @param d
	 * @return
	 */
	private Point getDisplaySize(final Display d) {
		// From API 13 on, Display.getSize is used. Older versions read the width and height
		// through reflection.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			return getDisplaySizeGE13(d);
		}
		return getDisplaySizeLT13(d);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) 
	private  Point getDisplaySizeGE13(final Display d) {
		Point p = new Point(0, 0);
		d.getSize(p);
		return p;
	}

	/**
	 * A failure returns a negative sentinel point that depends on the exception type, for example
	 * (-1, -1) when the method is missing.
	 */
	private  Point getDisplaySizeLT13(final Display d) {
		try {
			Method getWidth = Display.class.getMethod("getWidth");
			Method getHeight = Display.class.getMethod("getHeight");
			return new Point(((Integer) getWidth.invoke(d)).intValue(),((Integer) getHeight.invoke(d)).intValue());
		} catch (NoSuchMethodException e2) {
			return new Point(-1, -1);
		} catch (IllegalArgumentException e) {
			return new Point(-2, -2);
		} catch (IllegalAccessException e) {
			return new Point(-3, -3);
		} catch (InvocationTargetException e) {
			return new Point(-4, -4);
		}
	}
	/**
	 * The Lua call is posted to the GL thread rather than made on the UI thread that delivers ad
	 * callbacks.
	 */
	private void callback(final int callbackId,final String content) {
		get().activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// An id of -1 means nothing was registered, so a close after plain showScreenAd
				// calls nothing.
				if (callbackId != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							callbackId, content);
					// The Lua function is released after a single call, so each id fires at most
					// once.
					Cocos2dxLuaJavaBridge
							.releaseLuaFunction(callbackId);
					// A newer id, stored after this close, stays for the next close.
					if (screenAdCloseCallbackId == callbackId) {
						screenAdCloseCallbackId = -1;
					}
				}
			}
		});
	}
}
