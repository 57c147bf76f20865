package com.appflood.util;

/**
 * The offer wall's pictures: one table of image files in the app's assets, read by index. 4 and 12
 * are not used.
 */
public final class Constants {
	public static final String[] images = {
			"quickcash/arrow.png", // 0
			"quickcash/checkin.png", // 1
			"quickcash/coin.png", // 2
			"quickcash/coin.png", // 3
			null, // 4
			"quickcash/count.png", // 5
			"quickcash/reminder.png", // 6
			"quickcash/menu.png", // 7
			"quickcash/invite_code.png", // 8
			"quickcash/invite.png", // 9
			"quickcash/tab_tasks.png", // 10
			"quickcash/tab_redeem.png", // 11
			null, // 12
			"quickcash/offerwall_1.png", // 13
			"quickcash/offerwall_2.png", // 14
			"quickcash/offer.png", // 15
			"quickcash/close.png" // 16
	};
}
