/*
 * Helpers for the wall's screens: converting dp to pixels, running work on the UI thread through a
 * handler on the main looper, and scaling or rounding bitmaps.
 */
package com.appflood.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

public final class UiUtil {
	/**
	 * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static int dpToPx(int dp) {
		// Uses the system display density and rounds to nearest, e.g. 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17 pixels.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** Runs the task later on the UI thread, whatever thread calls. */
	public static void post(Runnable task) {
		handler.post(task);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The filter flag smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle stay
		// transparent.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded mask drawn first is opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}
}
