// Stand-in for the InMobi SDK (banner view): a TextView that, once loadBanner fills (posted to the
// main thread), shows "Ad: " + app id and tells the listener onBannerRequestSucceeded.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Map;

public class IMBanner extends TextView {
    private final String appId;
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int adSize) {
        super(activity);
        this.appId = appId;
    }

    public void setRequestParams(Map<String, String> params) {}

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    // Nothing refreshes here; a banner loads only when asked.
    public void setRefreshInterval(int seconds) {}

    public void loadBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setText("Ad: " + appId);
            listener.onBannerRequestSucceeded(this);
        });
    }
}
