package com.appflood.util;

/**
 * Screen width in pixels, filled by QuickCash.initQuickCash.
 */
public final class DeviceInfo {
	public static int screenWidth;
}
