/*
 * Main game activity built on the Cocos2dx base class. It keeps the system bars hidden, picks
 * orientation and screen-on from native flags, and starts Service with Google Play services
 * availability. Lifecycle events and activity results are forwarded to Service and to the billing
 * helper. It also caches the Wi-Fi IPv4 address for static lookup.
 */
package org.cocos2dx.cpp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.util.google.GameCenter;
import org.cocos2dx.util.google.IabUtil;
import org.cocos2dx.util.Service;

public class ObririoActivity extends Cocos2dxActivity{

	/**
	 * Placeholder until onCreate stores the Wi-Fi address.
	 */
	static String hostIPAddress = "0.0.0.0";
	View decorView;
	/**
	 * Cleared in onStop when the app leaves the foreground, then checked in onResume to re-hide
	 * the system bars once on return.
	 */
	static boolean isActive =true;
	static String TAG="AppActivity";
	static boolean hasGMS = false;
	/** Set by GameCenter.exitGame: the intent it sends then ends this activity. */
	public static boolean exiting = false;
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// Before KitKat only the navigation bar can be hidden; from KitKat the status bar is
			// hidden too, in non-sticky immersive mode.
			int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			ObririoActivity.this.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Visibility is set on the decor view before super.onCreate builds the game view.
		decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				Log.d(TAG,"onSystemUiVisibilityChange : " + visibility);
			}
		});
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		super.onCreate(savedInstanceState);
		// Computed before Service.init, which receives it and the base class's frame layout.
		hasGMS = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
		Service.init(this, mFrameLayout,hasGMS);
		
		// The native side decides orientation; both choices still follow the sensor within that
		// orientation.
		if(nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		hostIPAddress = getHostIpAddress();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (exiting) {
			exiting = false;
			finish();
		}
	}
	
	private boolean isNetworkConnected() {
		// Only Wi-Fi and Ethernet count as connected; a mobile-data connection returns false.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			List<Integer> networkTypes = new ArrayList<Integer>();
			networkTypes.add(ConnectivityManager.TYPE_WIFI);
			try {
				// The Ethernet type is read by reflection and skipped when the field does not
				// exist on this platform.
				Field f = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
				networkTypes.add(f.getInt(null));
			} catch (NoSuchFieldException e1) {
			} catch (IllegalAccessException e2) {
			    throw new RuntimeException(e2);
			}
			if(ni != null && networkTypes.contains(ni.getType())) {
				return true;
			}
		}
		return false;
	}
	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// Masking each shifted byte with 0xFF keeps octets of 128 or more from turning negative
		// through sign extension.
		String ipString = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
		return ipString;
	}
	
	public static String getLocalIpAddress() {
		// Returns the value cached in onCreate; it does not follow later network changes.
		return hostIPAddress;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG,"focus : "+hasFocus);
		// The system can show the bars again while the window lacks focus, so they are hidden
		// again each time focus returns.
		if(hasFocus){
			hideSystemUI();
		}
	}

	private void  hideSystemUI(){
		// Set the IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Log.d(TAG,"hide system ui");
			int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;//hide status bar
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(visibility);
		}
	} 

	public static String getSDCardPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		// Returns null when external storage is not mounted.
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		hideSystemUI();
		// request an 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Service.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Service.onPause();
	}

	@Override 
	protected void onStop()
	  {
		super.onStop();
		Service.onStop();
	    // Run after Service.onStop; isActive changes only when the whole process is no longer in
	    // the foreground.
	    if(!isAppOnForeground())
	    {
	    	//NOTE: App进入后台
	    	isActive = false;
	    }
	  }
	  
	 @Override 
	 protected void onResume()
	 {
		 super.onResume();
		 Service.onResume();
		 // Only a return from the background re-hides the bars here; focus changes handle the
		 // other cases.
		 if(!isActive)
		 { 
			 isActive = true;
			 Log.d(TAG,"进入前台");
			 hideSystemUI();
		 }
	 }
    
	 public boolean isAppOnForeground()
	 { 
	        
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
	    String packageName = getApplicationContext().getPackageName();
	  
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
	    // A null process list counts as not in the foreground.
	    if (appProcesses == null) 
	    {
	    	return false;
	    }
	  
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) 
	    { 
	        // The process must be named after the package and have foreground importance.
	        if (appProcess.processName.equals(packageName)&&appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) 
	        { 
	            return true; 
	        } 
	    } 
	    return false; 
	 }
	 

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Service.onDestroy();
		// dispose the helper
		if (IabUtil.get().getIabHelper() != null) {
			IabUtil.get().getIabHelper().dispose();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		    // Service sees every result first, whether or not the billing helper then handles it.
		    Service.onActivityResult(requestCode, resultCode, data);
			// Returning from the achievements or leaderboard screens brings the bars back, so they
			// are hidden again.
			if(requestCode == GameCenter.REQUEST_ACHIEVEMENTS || requestCode == GameCenter.REQUEST_LEADERBOARD) {
				hideSystemUI();
			}
			// Pass on the activity result to the helper for handling
			if (IabUtil.get().getIabHelper() == null
					|| !IabUtil.get().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
				// The base class gets the result only when no billing helper exists or the helper
				// declines it.
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
				hideSystemUI();
			}

	}
	/**
	 * Both flags come from the native game code.
	 */
	private static native boolean nativeIsDebug();
	private static native boolean nativeIsLandScape();

}
