package com.appflood.model;

import java.util.ArrayList;

/**
 * An offer of the Tasks list (type "0" check-in, "1" invite, "2" invite code, "3" to "5" offerwalls,
 * others apps), or the options of a recharge card.
 */
public final class OfferItem {
	public String type;
	public String title;
	public String subtitle;
	public String appId;
	public String imageUrl;
	public ArrayList<String> options = new ArrayList<String>();
}
