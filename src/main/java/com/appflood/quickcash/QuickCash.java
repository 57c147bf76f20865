package com.appflood.quickcash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appflood.quickcash.offers.QuickCashManager;
import com.appflood.util.DeviceInfo;

/**
 * Entry of the QuickCash offer wall: sets the client up and opens the wall.
 */
public final class QuickCash {

	/** Keeps the application context, the screen width, the preferences, the request queue and the cache. */
	public static void initQuickCash(Context context) {
		DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		QuickCashManager.startWithContext(context);
	}

	public static void showAd(Activity activity) {
		activity.startActivity(new Intent(activity, WallMainActivity.class));
	}
}
