/*
 * A singleton wraps the InMobi SDK with one banner view and one interstitial object. Both
 * listeners only log. initActivity must set the activity and layout first. The static entry points
 * then post to the UI thread, where _init initialises the SDK and adds the banner to the layout,
 * and _initInterstitialAd creates the interstitial object.
 */
package org.cocos2dx.util;

import android.util.Log;
import android.widget.FrameLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InMobiAd {
	private static InMobiAd inMobiAd = new InMobiAd();
	public static InMobiAd get(){return inMobiAd;}
	private static String TAG = "MOPUB";
	private Cocos2dxActivity activity;
	private FrameLayout mFrameLayout;
	
	private IMBanner iMBannerView;
	private IMInterstitial interstitial;
	
	private InMobiAd() {}
	
	/**
	 * Each callback only writes a log line. No state changes and nothing reaches the game.
	 */
	class InterstitialListener implements IMInterstitialListener{

		@Override
		public void onDismissInterstitialScreen(IMInterstitial arg0) {
			Log.d(TAG,"插播性广告全屏渲染成功.");
		}

		@Override
		public void onInterstitialLoaded(IMInterstitial arg0) {
			Log.d(TAG,"插播性广告由于用户操作（比如单击关闭、按后退按钮等）而关闭。");
		}

		@Override
		public void onInterstitialInteraction(
				IMInterstitial interstitial, Map<String, String> params) {
			Log.d(TAG,"在单击广告而导致退出应用程序上下文环境时调用。");
		}

		@Override
		public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
			Log.d(TAG,"在用户点击插播性广告或与之交互时调用.");
		}

		@Override
		public void onShowInterstitialScreen(IMInterstitial arg0) {
			Log.d(TAG,"插播性广告加载成功.");
		}

		@Override
		public void onLeaveApplication(IMInterstitial arg0) {
			Log.d(TAG,"插播性广告请求失败。");
		}

	}
	
	/**
	 * The banner callbacks also only log. A failed request is not retried here.
	 */
	class BannerListener implements IMBannerListener{

		@Override
		public void onDismissBannerScreen(IMBanner arg0) {
			Log.d(TAG,"onDismissBannerScreen");
		}

		@Override
		public void onLeaveApplication(IMBanner arg0) {
			Log.d(TAG,"onLeaveApplication");
		}

		@Override
		public void onShowBannerScreen(IMBanner arg0) {
			Log.d(TAG,"onShowBannerScreen");
		}

		@Override
		public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) {
			Log.d(TAG,"onBannerInteraction");
		}

		@Override
		public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) {
			Log.d(TAG,"onBannerRequestFailed");
		}

		@Override
		public void onBannerRequestSucceeded(IMBanner arg0) {
			Log.d(TAG,"onBannerRequestSucceeded");
		}
	}
	
	/**
	 * _init runs on the UI thread, which is needed because it adds a view to the layout.
	 */
	public static void initBannerAd( final String bannerId,final boolean showNow ){
		get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				get()._init(bannerId,showNow);
			}
		});
	}
	
	/**
	 * Each call replaces the stored interstitial with a new one for the given id.
	 */
	public static void initScreenAd(String interstitialAdId) {
		get().activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(get().activity == null){
					Log.d(TAG,"activity is null");
					return;
				}
				get()._initInterstitialAd(interstitialAdId);
			}
		});
	}
	
	/**
	 * init
	 * initActivity
	 * @param activity 
	 * @param layout 
	 */
	public void initActivity(Cocos2dxActivity activity,FrameLayout layout){
		// Must run before either static init method, because both use this activity and _init adds
		// the banner to this layout.
		this.activity = activity;
		this.mFrameLayout = layout;
	}
	
	/**
	 * Runs on the UI thread. The same id is passed to the SDK initializer and the banner, which is
	 * put in the frame layout. Without showNow no banner request is made.
	 */
	public void _init( final String id,final boolean showNow ){
		// Initialize the InMobi SDK
		InMobi.initialize(activity, id); 
		iMBannerView = new IMBanner(activity, id, 15);

		// These key-value pairs are attached to the banner's requests through setRequestParams.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tp", "c_mopub");
		map.put("tp-ver", "3.4.0");
		iMBannerView.setRequestParams(map);
		iMBannerView.setIMBannerListener(new BannerListener());
		iMBannerView.setRefreshInterval(-1);
		// The view is added straight to the frame layout without explicit layout parameters.
		mFrameLayout.addView(iMBannerView);
		if(showNow){
			iMBannerView.loadBanner();
		}
	}
	
	private void _initInterstitialAd(String interstitialAdId) {
		Log.d(TAG,"init screen ad");
		// The interstitial is only constructed here. No load request is made at this point.
		interstitial = new IMInterstitial(activity, 
				interstitialAdId);
	}

}
