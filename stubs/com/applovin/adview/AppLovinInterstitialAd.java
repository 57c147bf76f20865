// Stand-in for the AppLovin SDK (interstitial entry point): create makes a dialog for a context;
// isAdReadyToDisplay and show act on the last dialog created for that context.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppLovinInterstitialAd {
    private static final Map<Context, AppLovinInterstitialAdDialog> dialogs = new WeakHashMap<>();

    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        AppLovinInterstitialAdDialog dialog = new AppLovinInterstitialAdDialog();
        dialogs.put(context, dialog);
        return dialog;
    }

    public static boolean isAdReadyToDisplay(Context context) {
        AppLovinInterstitialAdDialog dialog = dialogs.get(context);
        return dialog != null && dialog.isAdReadyToDisplay();
    }

    public static void show(Context context) {
        AppLovinInterstitialAdDialog dialog = dialogs.get(context);
        if (dialog != null) dialog.show();
    }
}
