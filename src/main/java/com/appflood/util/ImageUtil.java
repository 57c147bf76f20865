package com.appflood.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appflood.quickcash.offers.QuickCashManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Pictures from the app's assets, the offer wall's one preference store, and stream helpers.
 */
public final class ImageUtil {

	/** A picture of Constants.images, or null when it cannot be read. */
	public static Bitmap loadBitmap(String assetName) {
		InputStream in = null;
		try {
			in = QuickCashManager.getCoreInstance().context.getAssets().open(assetName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log2.e(e, "no image " + assetName);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	private static SharedPreferences preferences() {
		return QuickCashManager.getCoreInstance().preferences;
	}

	public static void putPreference(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	/** The stored text, or null. */
	public static String getPreference(String key) {
		return preferences().getString(key, null);
	}

	public static InputStream openStream(HttpURLConnection conn) throws IOException {
		return conn.getInputStream();
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** The file's bytes, or null when it cannot be read. */
	public static byte[] readFile(File f) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			byte[] data = new byte[(int) f.length()];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			Log2.e(e, "cannot read " + f);
			return null;
		} finally {
			closeQuietly(in);
		}
	}
}
