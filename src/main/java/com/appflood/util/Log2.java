package com.appflood.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Logging under one tag, and the small text and list checks that the offer wall uses.
 */
public final class Log2 {
	private static final String TAG = "QuickCash";

	/** Logs the name of the method that called into Log2. */
	public static void trace() {
		for (StackTraceElement caller : new Throwable().getStackTrace()) {
			if (!caller.getClassName().equals(Log2.class.getName())) {
				Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
				return;
			}
		}
	}

	public static void debug(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}

	public static void info(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public static void logError(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(Throwable e, String message) {
		Log.e(TAG, message, e);
	}

	public static void w(String message) {
		Log.w(TAG, message);
	}

	public static void w(Throwable e, String message) {
		Log.w(TAG, message, e);
	}

	/** UTF-8 text of the data, or the default when there is none. */
	public static String decodeText(byte[] data, String defaultText) {
		if (data == null) {
			return defaultText;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return defaultText;
		}
	}

	/** Null, empty text and empty collections are empty. */
	public static boolean isEmpty(Object o) {
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		return o == null;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static int parseInt(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
