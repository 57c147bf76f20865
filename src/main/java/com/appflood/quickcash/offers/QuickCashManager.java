/*
 * Keeps one client, built by startWithContext from the application context, and keeps the wall's
 * data in static fields that the screens read through the getters. loadOffers asks the server for
 * everything, and readOffers swaps in the new offers, cards, balance and invite code while adding
 * up the newly credited rewards. The task calls go through post, whose Answer parses the JSON
 * reply and stores the returned balance; changed then has every listener redraw on the UI thread.
 * startWithContext must run first, because each request reads the server, device and queue from
 * that instance, and shareOffer needs startWithActivity.
 */
package com.appflood.quickcash.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.appflood.model.OfferItem;
import com.appflood.model.PaypalExchangeRequest;
import com.appflood.model.RedeemRequest;
import com.appflood.network.HttpRequest;
import com.appflood.network.RequestQueue;
import com.appflood.util.ImageUtil;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The offer wall's client of the QuickCash server: the device's coins, offers and redeem cards, and
 * the calls that change them. The server's address is the application's meta-data
 * "com.appflood.quickcash.SERVER". Results reach the callbacks on the request queue's thread.
 */
public final class QuickCashManager {

	/**
	 * On failure no values follow; on success the values are whatever Answer.read returned, e.g.
	 * the task name and the Integer coins for a paid task.
	 */
	public interface ResultCallback {
		void onResult(boolean success, Object... result);
	}

	/**
	 * Called on the UI thread through changed, after the balance or the wall's data has changed.
	 */
	public interface UpdateListener {
		void onChanged();
	}

	/** Names of the reward tasks by offer type: 0 check-in, 1 invite friends, 2 invite code. */
	public static final String[][] offerTemplates = {{"Daily Check-in"}, {"Invite Friends"}, {"Invite Code"}};

	/**
	 * Null until startWithContext; post, loadOffers and openWall read core's fields, so calling
	 * them earlier throws NullPointerException.
	 */
	private static QuickCashManager core;
	/**
	 * Set only by startWithActivity; shareOffer uses it to start the chooser and to read the
	 * package name.
	 */
	private static Activity activity;
	/**
	 * addListener refuses a listener that is already present, so a listener hears each change
	 * once.
	 */
	private static final ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();
	/**
	 * readOffers replaces the three lists as whole objects only after every part of the reply has
	 * parsed, so a reply missing a key leaves the earlier lists in place.
	 */
	private static ArrayList<OfferItem> offers = new ArrayList<OfferItem>();
	private static ArrayList<PaypalExchangeRequest> paypalRequests = new ArrayList<PaypalExchangeRequest>();
	private static ArrayList<RedeemRequest> rechargeRequests = new ArrayList<RedeemRequest>();
	/**
	 * The balance the server last reported; loadOffers, the paid tasks and exchanges overwrite it
	 * instead of adding to it.
	 */
	private static int points;
	/**
	 * Read from the reply's "invite_coins".
	 */
	private static int invitejobPoints;
	private static String inviteCode = "";
	/** Rewards the server credited since the last look: coins from invites, from offers, and counts (all, invites, offers). */
	private static int newInvitePoints;
	private static int newSsPoints;
	/**
	 * Index 0 counts all rewards, 1 those whose source is "invite", 2 all others.
	 */
	private static final int[] rewardCounts = new int[3];

	public final Context context;
	public final SharedPreferences preferences;
	private final RequestQueue requestQueue = new RequestQueue();
	private final File cacheDir;
	private final String server;
	/**
	 * A random UUID kept in preferences, so the server sees the same device on every launch that
	 * keeps the app's data.
	 */
	private final String device;

	/**
	 * The server address is joined to paths with no separator, so it has to end with "/" for
	 * "offers" to become a path segment of its own; a missing package throws
	 * NameNotFoundException.
	 */
	private QuickCashManager(Context context) throws PackageManager.NameNotFoundException {
		this.context = context;
		preferences = context.getSharedPreferences("quickcash", Context.MODE_PRIVATE);
		String id = preferences.getString("device_id", null);
		// Only the first start on a device creates and stores the id; later starts read it back.
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("device_id", id).apply();
		}
		device = id;
		cacheDir = new File(context.getCacheDir(), "quickcash");
		// The result is not checked; if the directory cannot be made, saveToCache logs a warning
		// and goes on.
		cacheDir.mkdirs();
		server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("com.appflood.quickcash.SERVER");
	}

	public static boolean isInitialized() {
		return core != null;
	}

	/**
	 * Only the first call builds the instance; later calls are ignored, even with another context.
	 * The application context keeps the instance from holding an activity, and the checked
	 * exception is rethrown unchecked.
	 */
	public static void startWithContext(Context context) {
		if (core == null) {
			try {
				core = new QuickCashManager(context.getApplicationContext());
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The wall is up and its data loaded: the listeners show it. */
	public static void startWithActivity(Activity wall) {
		// Kept for shareOffer; changed then posts a redraw to every listener.
		activity = wall;
		changed();
	}

	public static QuickCashManager getCoreInstance() {
		return core;
	}

	public static RequestQueue getRequestQueue() {
		// Null before startWithContext, unlike the other accessors, which would throw.
		return core == null ? null : core.requestQueue;
	}

	/**
	 * The file name is the hex of the URL's hashCode, e.g. a hash of -1 gives "ffffffff", so two
	 * URLs with equal hashes share one file.
	 */
	public final File getCacheFile(String url) {
		return new File(cacheDir, Integer.toHexString(url.hashCode()));
	}

	/**
	 * Overwrites any earlier file for the URL; a write failure is only logged, and closeQuietly
	 * accepts the null stream left when opening fails.
	 */
	public final void saveToCache(String url, byte[] data) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile(url));
			out.write(data);
		} catch (IOException e) {
			Log2.w(e, "cannot cache " + url);
		} finally {
			ImageUtil.closeQuietly(out);
		}
	}

	public static void addListener(UpdateListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void clearListeners() {
		listeners.clear();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public static ArrayList<UpdateListener> getListeners() {
		return listeners;
	}

	/**
	 * Iterates over a copy, so a listener may add or remove listeners while being told; the post
	 * moves the calls from the queue's thread to the UI thread.
	 */
	private static void changed() {
		UiUtil.post(new Runnable() {
			@Override
			public void run() {
				for (UpdateListener listener : new ArrayList<UpdateListener>(listeners)) {
					listener.onChanged();
				}
			}
		});
	}

	public static int getPoints() {
		return points;
	}

	public static int getInvitejobPoints() {
		return invitejobPoints;
	}

	public static String getInviteCode() {
		return inviteCode;
	}

	public static ArrayList<OfferItem> getOffers() {
		return offers;
	}

	public static ArrayList<PaypalExchangeRequest> getPaypalRequests() {
		return paypalRequests;
	}

	public static ArrayList<RedeemRequest> getRechargeRequests() {
		return rechargeRequests;
	}

	public static int getNewInvitePoints() {
		return newInvitePoints;
	}

	public static int getNewSsPoints() {
		return newSsPoints;
	}

	public static int getNewPoints() {
		return newInvitePoints + newSsPoints;
	}

	/**
	 * True when any coins were credited since the last reset, e.g. 0 invite and 120 offer coins
	 * give 120.
	 */
	public static boolean hasPendingRewards() {
		return getNewPoints() > 0;
	}

	/**
	 * Returns the live array, so a caller sees later counts without calling again.
	 */
	public static int[] getRewardCounts() {
		return rewardCounts;
	}

	/**
	 * readOffers only adds to these totals, so without a reset each load counts the same rewards
	 * again on top of the old ones.
	 */
	public static void resetNewPoints() {
		newInvitePoints = 0;
		newSsPoints = 0;
		rewardCounts[0] = rewardCounts[1] = rewardCounts[2] = 0;
	}

	/** Answers a request: false when it fails, else what read makes of the server's JSON. */
	private abstract static class Answer implements HttpRequest.Listener {
		private final ResultCallback callback;

		Answer(ResultCallback callback) {
			this.callback = callback;
		}

		/**
		 * Any missing or mistyped key throws JSONException, which onComplete turns into
		 * onResult(false).
		 */
		abstract Object[] read(JSONObject json) throws JSONException;

		@Override
		public final void onComplete(HttpRequest request) {
			Object[] result;
			try {
				// An empty or non-JSON body also fails here and reaches the callback as a failure.
				result = read(new JSONObject(request.getText()));
			} catch (JSONException e) {
				Log2.e(e, "bad answer from " + request.getUrl());
				callback.onResult(false);
				return;
			}
			// The array is passed as the varargs itself, so the callback's result[0] is read's
			// first element.
			callback.onResult(true, result);
		}

		@Override
		public final void onCancelled() {
			callback.onResult(false);
		}
	}

	/** A POST of the device and the given name/value pairs. */
	private static void post(String path, Answer answer, String... params) {
		// The device goes with every request, ahead of the caller's pairs.
		HttpRequest request = new HttpRequest(core.server + path);
		request.addParam("device", core.device);
		// params alternate name and value, e.g. ("code", "X") adds one pair; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParam(params[i], params[i + 1]);
		}
		core.requestQueue.add(request.setListener(answer));
	}

	/** Loads the coins, invite code, offers, redeem cards and the rewards not yet seen. */
	public static void loadOffers(ResultCallback callback) {
		// Unlike post, the device goes to HttpRequest as a map of parameters; the callback gets no
		// values.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("device", core.device);
		core.requestQueue.add(new HttpRequest(core.server + "offers", params).setListener(new Answer(callback) {
			@Override
			Object[] read(JSONObject json) throws JSONException {
				readOffers(json);
				return new Object[0];
			}
		}));
	}

	private static void readOffers(JSONObject json) throws JSONException {
		ArrayList<OfferItem> offerList = new ArrayList<OfferItem>();
		// getJSONArray and getString throw when a key is missing; optString gives "" for an offer
		// without app_id or image_url.
		JSONArray array = json.getJSONArray("offers");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			OfferItem item = new OfferItem();
			item.type = o.getString("type");
			item.title = o.getString("title");
			item.subtitle = o.getString("subtitle");
			item.appId = o.optString("app_id");
			item.imageUrl = o.optString("image_url");
			offerList.add(item);
		}
		ArrayList<PaypalExchangeRequest> paypal = new ArrayList<PaypalExchangeRequest>();
		array = json.getJSONArray("paypal");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			paypal.add(new PaypalExchangeRequest(o.getInt("type"), o.getString("name"), o.getInt("coins")));
		}
		ArrayList<RedeemRequest> recharge = new ArrayList<RedeemRequest>();
		array = json.getJSONArray("recharge");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// A recharge card's operators are held in the options of a fresh OfferItem; its other
			// fields stay null.
			OfferItem operators = new OfferItem();
			JSONArray options = o.getJSONArray("options");
			for (int j = 0; j < options.length(); j++) {
				operators.options.add(options.getString(j));
			}
			recharge.add(new RedeemRequest(o.getInt("type"), o.getString("name"), o.getInt("coins"), operators));
		}
		// E.g. rewards {invite, 50} and {other, 120} add 50 and 120 to the totals and 2, 1, 1 to
		// the counts.
		array = json.getJSONArray("rewards");
		for (int i = 0; i < array.length(); i++) {
			JSONObject reward = array.getJSONObject(i);
			if ("invite".equals(reward.getString("source"))) {
				newInvitePoints += reward.getInt("coins");
				rewardCounts[1]++;
			} else {
				newSsPoints += reward.getInt("coins");
				rewardCounts[2]++;
			}
			rewardCounts[0]++;
		}
		points = json.getInt("coins");
		inviteCode = json.getString("invite_code");
		invitejobPoints = json.getInt("invite_coins");
		offers = offerList;
		paypalRequests = paypal;
		rechargeRequests = recharge;
	}

	/** A paid task: the callback hears the task's name and the coins it gave, and the listeners the new balance. */
	private static Answer reward(final String task, ResultCallback callback) {
		return new Answer(callback) {
			@Override
			Object[] read(JSONObject json) throws JSONException {
				// The server's balance replaces the local one; the reward figure only goes to the
				// callback.
				points = json.getInt("coins");
				changed();
				return new Object[]{task, Integer.valueOf(json.getInt("reward"))};
			}
		};
	}

	/** Pays once a day. */
	public static void claimDailyReward(ResultCallback callback) {
		// The callback hears "Daily Check-in" as the task name.
		post("checkin", reward(offerTemplates[0][0], callback));
	}

	/** A friend's invite code pays both once. */
	public static void redeemInviteCode(String code, ResultCallback callback) {
		// The callback hears "Invite Code" as the task name.
		post("invite", reward(offerTemplates[2][0], callback), "code", code);
	}

	/**
	 * Exchanges coins for the card of that type: PayPal cash to an email, or a recharge of a phone
	 * number with the chosen operator. The email or number is kept to prefill the next exchange.
	 */
	public static void exchangeForCash(String account, int type, String option, ResultCallback callback) {
		boolean paypal = false;
		// A type that matches no loaded PayPal card, such as a recharge card or any type before
		// loadOffers, makes the account count as a phone number.
		for (PaypalExchangeRequest request : paypalRequests) {
			paypal |= request.getType() == type;
		}
		// Stored before the request is sent, so the account is prefilled next time even if the
		// exchange fails.
		ImageUtil.putPreference(paypal ? "exchange_email" : "exchange_phone_number", account);
		post("exchange", new Answer(callback) {
			@Override
			Object[] read(JSONObject json) throws JSONException {
				points = json.getInt("coins");
				changed();
				return new Object[0];
			}
		}, "type", String.valueOf(type), "account", account, "option", option);
	}

	/**
	 * The reply's content is ignored; the callback only hears success or failure.
	 */
	public static void sendFeedback(String email, String message, ResultCallback callback) {
		post("feedback", new Answer(callback) {
			@Override
			Object[] read(JSONObject json) {
				return new Object[0];
			}
		}, "email", email, "message", message);
	}

	private static void openWall(Activity from, String name) {
		// The UUID device id holds only hex digits and hyphens, so it goes into the query without
		// encoding.
		from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(core.server + "wall/" + name + "?device=" + core.device)));
	}

	public static void showAarkiAds(Activity from) {
		openWall(from, "aarki");
	}

	public static void showSuperRewards(Activity from) {
		openWall(from, "superrewards");
	}

	public static void openTrialpay(Activity from) {
		openWall(from, "trialpay");
	}

	/** Shares the app's store page through the system chooser, whichever share button it was. */
	public static void shareOffer(int type) {
		// The type is ignored, and the activity set by startWithActivity is required.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}
}
