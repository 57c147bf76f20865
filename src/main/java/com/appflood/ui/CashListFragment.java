/*
 * Shows the cash-out offers as a scrolling grid of tappable cards, four per row: a fixed header,
 * the PayPal cards under it, then, if any exist, a recharge title and recharge cards. onCreateView
 * builds the scroll view and header, then calls initCardLayout. initCardLayout reads both lists
 * from QuickCashManager and places each card in a RelativeLayout by numeric view ids. The fragment
 * registers with QuickCashManager in onCreate; each onChanged reloads offers and rebuilds the
 * cards on the UI thread. onClick passes a tapped card's request to the hosting WallMainActivity.
 */
package com.appflood.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appflood.model.ExchangeRequest;
import com.appflood.model.PaypalExchangeRequest;
import com.appflood.model.RedeemRequest;
import com.appflood.quickcash.WallMainActivity;
import com.appflood.quickcash.offers.QuickCashManager;
import com.appflood.util.DeviceInfo;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;

import java.util.ArrayList;

public final class CashListFragment extends Fragment implements android.view.View.OnClickListener, QuickCashManager.UpdateListener {
	/**
	 * The ScrollView returned by onCreateView; onChanged takes its context when it rebuilds the
	 * cards.
	 */
	View rootView;
	/**
	 * Holds the header at child index 0 followed by the cards; it is null until onCreateView runs,
	 * and onChanged's rebuild uses it.
	 */
	RelativeLayout contentLayout = null;

	/**
	 * Adds the PayPal and recharge cards to parentView, which must already hold the view with id
	 * 501 because the first row is placed below it. Rows are chained purely by ids: a card sits
	 * right of id - 1 and below id - 4.
	 */
	final void initCardLayout(Context context, RelativeLayout parentView) {
		// Five left margins and four cards share the screen width; with 12dp = 36px on a 1080px
		// screen, each card is (1080 - 180) / 4 = 225px wide.
		int leftMargin = UiUtil.dpToPx(12);
		int topMargin = UiUtil.dpToPx(20);
		// four cards per row
		int width = (DeviceInfo.screenWidth - leftMargin * 5) / 4;
		int height = (width << 1) / 3 + UiUtil.dpToPx(15);

		Log2.trace();
		ArrayList<PaypalExchangeRequest> paypal = QuickCashManager.getPaypalRequests();
		// With no PayPal cards the recharge section still follows, under the header.
		if (Log2.isEmpty(paypal)) {
			paypal = new ArrayList<PaypalExchangeRequest>();
		}
		int length = paypal.size();
		for (int index = 0; index < length; index++) {
			HeaderView cardView = new HeaderView(context);
			// PayPal ids start at 21539, so index 5 gets 21544, sits right of 21543 (index 4) and
			// below 21540 (index 1).
			cardView.setId(index + 21539);
			cardView.setTitle("PayPal Cash");
			PaypalExchangeRequest data = paypal.get(index);
			cardView.bind(data);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Every fourth card (index 0, 4, 8, ...) starts a new row at the left edge; the others
			// chain to the card before them.
			if (index % 4 == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				layoutParams.addRule(RelativeLayout.RIGHT_OF, cardView.getId() - 1);
			}
			layoutParams.leftMargin = leftMargin;
			// The first row hangs under the header id 501; later rows hang under the card four
			// positions back, which is the one directly above.
			if (index < 4) {
				layoutParams.addRule(RelativeLayout.BELOW, 501);
			} else {
				layoutParams.addRule(RelativeLayout.BELOW, cardView.getId() - 4);
			}
			layoutParams.topMargin = topMargin;
			// Taps are handled by this fragment's onClick.
			cardView.setOnClickListener(this);
			parentView.addView(cardView, layoutParams);
		}

		// With no recharge requests the method stops here, so no recharge title is added either.
		ArrayList<RedeemRequest> recharge = QuickCashManager.getRechargeRequests();
		if (Log2.isEmpty(recharge)) {
			return;
		}
		TextView titleView = new TextView(context);
		titleView.setId(21638);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setBackgroundColor(0xffc4c4c4);
		titleView.setTextColor(0xff424242);
		titleView.setText("Mobile Recharge");
		titleView.setPadding(UiUtil.dpToPx(16), 0, 0, 0);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(30));
		// The title goes below the last PayPal card, for example id 21541 when there are three
		// cards, or below the header when the PayPal list is empty.
		layoutParams.addRule(RelativeLayout.BELOW, paypal.isEmpty() ? 501 : paypal.size() + 21539 - 1);
		layoutParams.topMargin = topMargin;
		parentView.addView(titleView, layoutParams);

		Log2.trace();
		length = recharge.size();
		for (int index = 0; index < length; index++) {
			HeaderView cardView = new HeaderView(context);
			// Recharge ids start at 21639, one past the title's 21638, so the same id - 1 and id -
			// 4 chaining works within the recharge cards.
			cardView.setId(index + 21539 + 100);
			cardView.setTitle("Recharge");
			cardView.bind(recharge.get(index));
			cardView.setOnClickListener(this);

			layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (index % 4 == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				layoutParams.addRule(RelativeLayout.RIGHT_OF, cardView.getId() - 1);
			}
			layoutParams.leftMargin = leftMargin;
			if (index < 4) {
				// The first recharge row sits under the recharge title, id 21638.
				layoutParams.addRule(RelativeLayout.BELOW, 21638);
			} else {
				layoutParams.addRule(RelativeLayout.BELOW, cardView.getId() - 4);
			}
			layoutParams.topMargin = topMargin;
			parentView.addView(cardView, layoutParams);
		}
	}

	@Override
	public final void onChanged() {
		// The callback ignores isSuccess, so the cards are rebuilt from whatever lists
		// QuickCashManager holds after the load attempt.
		QuickCashManager.loadOffers(new QuickCashManager.ResultCallback() {

			@Override
			public void onResult(boolean isSuccess, Object... result) {
				UiUtil.post(new Runnable() {

					@Override
					public void run() {
						// Runs on the UI thread because it changes views. The old cards go and the
						// header (index 0) stays.
						contentLayout.removeViews(1, contentLayout.getChildCount() - 1);
						initCardLayout(rootView.getContext(), contentLayout);
					}
				});
			}
		});
	}

	@Override
	public final void onClick(View view) {
		// Reads the request that the tapped card carries as its tag.
		ExchangeRequest data = (ExchangeRequest) view.getTag();
		Log2.trace();
		// The balance check comes first, so an unaffordable recharge card also gets prompt 4
		// instead of the recharge dialog; only affordable cards are split by type.
		if (data.getCoins() > QuickCashManager.getPoints()) {
			WallMainActivity activity = (WallMainActivity) getActivity();
			activity.showPrompt(4, data);
		} else if (data instanceof RedeemRequest) {
			Log2.trace();
			WallMainActivity activity = (WallMainActivity) getActivity();
			activity.showRechargeDialog((RedeemRequest) data);
		} else {
			WallMainActivity activity = (WallMainActivity) getActivity();
			activity.showPrompt(5, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subscribes to QuickCashManager updates, which arrive through onChanged.
		QuickCashManager.addListener(this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		contentLayout = new RelativeLayout(getActivity());
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setPadding(0, 0, 0, UiUtil.dpToPx(8));

		TextView headText = new TextView(getActivity());
		// Id 501 is the anchor for the first row of cards and, when there are no PayPal cards, for
		// the recharge title.
		headText.setId(501);
		headText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(30)));
		headText.setBackgroundColor(0xffc4c4c4);
		headText.setGravity(Gravity.CENTER_VERTICAL);
		headText.setPadding(UiUtil.dpToPx(16), 0, 0, 0);
		headText.setText("PayPal Cash");
		headText.setTextColor(0xff424242);
		headText.setTypeface(Typeface.DEFAULT_BOLD);

		// Added first so it is child 0, the one view onChanged keeps when it clears the cards.
		contentLayout.addView(headText);
		scrollView.addView(contentLayout);

		rootView = scrollView;
		initCardLayout(getActivity(), contentLayout);
		return rootView;
	}
}
