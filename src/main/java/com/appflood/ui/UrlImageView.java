/*
 * Shows a remote image. setImageUrl queues an HttpRequest on QuickCashManager's request queue with
 * this view as its listener, and onComplete hands the bitmap to the UI thread for showBitmap. Only
 * the latest request counts: a new URL aborts the old loader, and onComplete ignores any request
 * that is no longer current. The first bitmap fades in over 667 ms, and enableRounded adds 8dp
 * rounded corners to bitmaps shown after it is called.
 */
package com.appflood.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.appflood.network.HttpRequest;
import com.appflood.quickcash.offers.QuickCashManager;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;

public final class UrlImageView extends ImageView implements HttpRequest.Listener {
	/**
	 * The request in flight, or null when none is pending.
	 */
	private HttpRequest loader;
	private String imageUrl;
	private boolean rounded;
	/**
	 * Counts the fade-ins left. It starts at 1, so only the first image fades; a negative value
	 * would fade every time, because it is only decremented while positive.
	 */
	private int fadeRemaining;

	static {
		float value = 0.3F;
		// grayscale color matrix
		float[] f = { value, 0.59F, 0.11F, 0.0F, 0.0F,
				value, 0.59F, 0.11F, 0.0F, 0.0F, value, 0.59F, 0.11F, 0.0F, 0.0F,
				0.0F, 0.0F, 0.0F, 1.0F, 0.0F };
		new ColorMatrixColorFilter(f);
	}

	public UrlImageView(Context context) {
		super(context);
		rounded = false;
		fadeRemaining = 1;
	}

	@Override
	public final void onCancelled() {
	}

	protected final void showBitmap(Bitmap bitmap) {
		if (rounded) {
			bitmap = UiUtil.roundCorners(bitmap, UiUtil.dpToPx(8));
		}
		Drawable d = new BitmapDrawable(bitmap);
		setImageDrawable(d);
		if (fadeRemaining != 0) {
			AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
			animation.setDuration(667);
			startAnimation(animation);
			if (fadeRemaining > 0) {
				fadeRemaining--;
			}
		}
	}

	@Override
	public final void onComplete(HttpRequest request) {
		// A request that was aborted or replaced no longer equals loader, so its late result is
		// dropped.
		if (request == loader) {
			try {
				loader = null;
				final Bitmap bitmap = request.getBitmap();
				UiUtil.post(new Runnable() {

					@Override
					public void run() {
						showBitmap(bitmap);
					}
				});
			} catch (Exception e) {
				Log2.logError("Failed to execute bitmap callback: " + e);
			}
		}
	}

	public final void setImageUrl(String url) {
		try {
			// Repeating the same URL does nothing, keeping both the shown image and any pending
			// request; a null or changed URL clears the image first.
			if (imageUrl == null || !imageUrl.equals(url)) {
				imageUrl = url;
				setImageDrawable(null);
				if (loader != null) {
					loader.abort();
					loader = null;
				}
				// An empty URL leaves the view blank and starts no request.
				if (Log2.isNotEmpty(url)) {
					loader = new HttpRequest(url, (byte) 0);
					loader.setListener(this);
					QuickCashManager.getRequestQueue().add(loader);
				}
			}
		} catch (Exception e) {
			Log2.logError("Failed to setImageUrl: " + e);
		}
	}

	/**
	 * Affects only bitmaps shown after this call.
	 */
	public final void enableRounded() {
		rounded = true;
	}

	@Override
	protected final void onAnimationEnd() {
		super.onAnimationEnd();
		// Drops the finished fade so the view holds no leftover animation.
		setAnimation(null);
	}
}
