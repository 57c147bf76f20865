// Stand-in for Google Mobile Ads (banner view): a TextView that, once a load fills (posted to the
// main thread), shows "Ad: " + unit id and tells the listener onAdLoaded; destroy stops callbacks.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            setText("Ad: " + adUnitId);
            listener.onAdLoaded();
        });
    }

    // Nothing refreshes here, so there is nothing to pause or resume.
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
    }
}
