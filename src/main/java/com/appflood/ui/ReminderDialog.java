/*
 * Builds a reminder dialog in code: a header, a centered picture, a message and two stacked
 * fixed-width buttons on a white rounded card. setButtonListener attaches one listener to both
 * buttons. The "Don't remind me again" button also stores "false" under the "special_alert"
 * preference after the callback returns. setTitle and setMessage fill or hide the two text views
 * at any time after construction.
 */
package com.appflood.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appflood.util.Constants;
import com.appflood.util.ImageUtil;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;

public final class ReminderDialog extends Dialog {
	private Button continueButton;
	private Button dontRemindButton;
	private TextView messageView;
	private TextView titleView;

	public ReminderDialog(Context context) {
		super(context);
		
		// Android requires window features to be requested before setContentView, or it
		// throws, so this must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout configLayout = new LinearLayout(context);
		// WRAP_CONTENT height makes the card exactly as tall as its stacked children, whose
		// margins set the spacing.
		configLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		configLayout.setMinimumWidth(UiUtil.dpToPx(300));
		configLayout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable gradientDrawable=new GradientDrawable();
		gradientDrawable.setColor(Color.WHITE);
		gradientDrawable.setCornerRadius(UiUtil.dpToPx(5));
		configLayout.setBackgroundDrawable(gradientDrawable);
		setContentView(configLayout);

		titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(67)));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("Hey There!");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(25.0f);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		GradientDrawable gradientDrawable1=new GradientDrawable();
		gradientDrawable1.setColor(0xffff510d);
		// The four 4dp values round only the top-left and top-right corners, matching the card,
		// and the zeros keep the header's bottom edge square.
		gradientDrawable1.setCornerRadii(new float[]{UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), 0f,0f,0f,0f});
		titleView.setBackgroundDrawable(gradientDrawable1);
		configLayout.addView(titleView);

		ImageView pictureView = new ImageView(context);
		pictureView.setImageBitmap(ImageUtil.loadBitmap(Constants.images[6]));
		// The picture is held in a fixed 62x75dp box, centered under the header with 15dp above
		// it.
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(UiUtil.dpToPx(62),UiUtil.dpToPx(75));
		layoutParams.topMargin=UiUtil.dpToPx(15);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		configLayout.addView(pictureView,layoutParams);

		messageView = new TextView(context);
		// The message starts empty and is padded 25dp on both sides, so long text wraps inside the
		// card edges.
		messageView.setPadding(UiUtil.dpToPx(25),0,UiUtil.dpToPx(25),0);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(16.0f);
		LinearLayout.LayoutParams layoutParams1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin=UiUtil.dpToPx(10);
		configLayout.addView(messageView,layoutParams1);

		continueButton = new Button(context);
		GradientDrawable gradientDrawable3=new GradientDrawable();
		gradientDrawable3.setColor(0xffff510d);
		gradientDrawable3.setCornerRadius(UiUtil.dpToPx(5));
		GradientDrawable gradientDrawable2=new GradientDrawable();
		gradientDrawable2.setColor(0xffcd3f07);
		gradientDrawable2.setCornerRadius(UiUtil.dpToPx(5));
		// The empty state set is added last because StateListDrawable uses the first matching
		// entry, and an empty set matches every state.
		StateListDrawable stateListDrawable1=new StateListDrawable();
		stateListDrawable1.addState(new int[]{android.R.attr.state_pressed},gradientDrawable2);
		stateListDrawable1.addState(new int[]{android.R.attr.state_focused},gradientDrawable2);
		stateListDrawable1.addState(new int[]{android.R.attr.state_selected},gradientDrawable2);
		stateListDrawable1.addState(new int[]{},gradientDrawable3);
		continueButton.setBackgroundDrawable(stateListDrawable1);
		continueButton.setPadding(0,0,0,0);
		continueButton.setSingleLine();
		continueButton.setText("Continue");
		continueButton.setTextColor(Color.WHITE);
		// Both buttons are a fixed 200dp wide and centered, instead of sharing a row by weight as
		// in the other dialogs.
		LinearLayout.LayoutParams layoutParams2 =new LinearLayout.LayoutParams(UiUtil.dpToPx(200),UiUtil.dpToPx(28));
		layoutParams2.topMargin=UiUtil.dpToPx(15);
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		configLayout.addView(continueButton,layoutParams2);


		dontRemindButton = new Button(context);
		StateListDrawable stateListDrawable2=new StateListDrawable();
		stateListDrawable2.addState(new int[]{android.R.attr.state_pressed},gradientDrawable2);
		stateListDrawable2.addState(new int[]{android.R.attr.state_focused},gradientDrawable2);
		stateListDrawable2.addState(new int[]{android.R.attr.state_selected},gradientDrawable2);
		stateListDrawable2.addState(new int[]{},gradientDrawable3);
		dontRemindButton.setBackgroundDrawable(stateListDrawable2);
		dontRemindButton.setPadding(0,0,0,0);
		dontRemindButton.setSingleLine();
		dontRemindButton.setText("Don\u2019t remind me again");
		dontRemindButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParams3 =new LinearLayout.LayoutParams(UiUtil.dpToPx(200),UiUtil.dpToPx(28));
		// The 25dp bottom margin leaves space between the last button and the bottom of the card,
		// since the card itself has no padding.
		layoutParams3.setMargins(0,UiUtil.dpToPx(15),0,UiUtil.dpToPx(25));
		layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
		configLayout.addView(dontRemindButton,layoutParams3);
	}

	/**
	 * Both buttons call back with BUTTON_POSITIVE, so the listener cannot tell them apart.
	 * The dialog is dismissed before the callback runs, and a null listener only dismisses.
	 * Calling this again replaces both handlers.
	 */
	public final void setButtonListener(final DialogInterface.OnClickListener onClickListener) {
		final ReminderDialog dialog = this;
		continueButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				dialog.dismiss();
				if (onClickListener != null){
					onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		dontRemindButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				dialog.dismiss();
				if (onClickListener != null){
					onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
				// The preference is written after the callback returns, so a listener that reads
				// "special_alert" still sees the earlier value. Continue never writes it.
				ImageUtil.putPreference("special_alert", "false");
			}
		});
	}
	public final void setMessage(CharSequence message) {
		// Text that fails Log2.isNotEmpty hides the view so it leaves no gap.
		if(Log2.isNotEmpty(message)){
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}else{
			messageView.setVisibility(View.GONE);
		}
	}


	/**
	 * Adds nothing to Dialog's onCreate; the constructor has already built every view.
	 */
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Text that fails Log2.isNotEmpty sets the header to GONE, so the picture becomes the top of
	 * the card; a later non-empty title makes the header visible again.
	 */
	public final void setTitle(CharSequence title) {
		if(Log2.isNotEmpty(title)){
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}else{
			titleView.setVisibility(View.GONE);
		}
	}
}
