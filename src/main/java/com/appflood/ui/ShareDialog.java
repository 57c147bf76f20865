/*
 * Builds a dialog entirely in code, with a title bar, an optional message, one or two text inputs,
 * a subtitle, detail text, three share buttons and a row of action buttons. The constructor
 * creates every view, most of them hidden; the setters fill in text and make parts visible, so
 * callers configure the dialog after construction and before showing it. The positive button
 * checks the inputs before calling the caller's listener. With both inputs showing it requires
 * matching valid email addresses, and in mode 2 it requires a non-empty first input. userData lets
 * listeners recover the item the dialog is about.
 */
package com.appflood.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.util.Log2;
import com.appflood.util.UiUtil;
import com.appflood.util.UrlBuilder;

public final class ShareDialog extends Dialog {

	/**
	 * Value kept for the caller through setUserData and getUserData; the dialog itself never reads
	 * it.
	 */
	private Object userData;
	/**
	 * Only mode 2 changes behavior: in that mode the positive button refuses an empty first input.
	 */
	private int mode;

	private EditText firstInput;
	private EditText secondInput;
	private TextView titleView;
	private TextView messageView;
	private TextView subtitleView;
	private TextView footerView;
	private TextView detailView;
	/**
	 * In the one-button layout, positiveButton and negativeButton refer to the same Button.
	 */
	private Button positiveButton;
	private Button negativeButton;
	
	private Button facebookButton;
	private Button whatsappButton;
	private Button googlePlayButton;

	/**
	 * The 28dp row at the bottom of the body that setButtons fills.
	 */
	private LinearLayout buttonRow;

	public final Object getUserData() {
		return userData;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The subtitle gravity applies only to subtitleView; detailView keeps its centered gravity
	 * from the constructor.
	 */
	public final void setGravities(int messageGravity, int subtitleGravity) {
		messageView.setGravity(messageGravity);
		subtitleView.setGravity(subtitleGravity);
	}
	
	/**
	 * The integer tags 1, 2 and 3 let one listener tell Facebook, Whatsapp and Google Play apart
	 * through getTag. Google Play stays hidden and gets no listener unless isPlayStoreInstalled is
	 * true.
	 */
	public final void setShareOptions(android.view.View.OnClickListener clickListener, boolean isPlayStoreInstalled) {
		facebookButton.setVisibility(View.VISIBLE);
		facebookButton.setTag(Integer.valueOf(1));
		whatsappButton.setVisibility(View.VISIBLE);
		whatsappButton.setTag(Integer.valueOf(2));
		if (isPlayStoreInstalled) {
			googlePlayButton.setVisibility(View.VISIBLE);
			googlePlayButton.setTag(Integer.valueOf(3));
			googlePlayButton.setOnClickListener(clickListener);
		}
		facebookButton.setOnClickListener(clickListener);
		whatsappButton.setOnClickListener(clickListener);
	}
	
	/**
	 * An empty detail hides the line instead of leaving a blank gap.
	 */
	public final void setDetails(CharSequence detail) {
		if (Log2.isNotEmpty(detail)) {
			detailView.setText(detail);
			detailView.setVisibility(View.VISIBLE);
		} else {
			detailView.setVisibility(View.GONE);
		}
		
		if(Log2.isNotEmpty(null)){
			footerView.setText(null);
			footerView.setVisibility(View.VISIBLE);
		}else{
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each text is shown only if it is non-empty; otherwise its view is set to GONE and takes no
	 * room.
	 */
	public final void setMessage(CharSequence message, CharSequence subMessage) {
		if (Log2.isNotEmpty(message)) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
		if (Log2.isNotEmpty(subMessage)) {
			subtitleView.setText(subMessage);
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the bottom buttons from the non-empty titles. One title builds a single button,
	 * centered and at least 100dp wide, that serves as the button of that title. Two titles build the negative button on the left and the
	 * positive one on the right, sharing the row equally. The negative button only dismisses, so
	 * the listener only ever hears BUTTON_POSITIVE.
	 */
	public final void setButtons(CharSequence positiveButtonTitle, CharSequence negativeButtonTitle,
			final DialogInterface.OnClickListener listener) {
		// Counts the non-empty titles. With zero, nothing is built, and both title checks below
		// also skip, so the unset button fields are never touched.
		int buttonCount = 0;
		if (Log2.isNotEmpty(positiveButtonTitle)) {
			buttonCount = buttonCount + 1;
		}
		if (Log2.isNotEmpty(negativeButtonTitle)) {
			buttonCount = buttonCount + 1;
		}

		final Context context = getContext();
		if (buttonCount != 0) {
			GradientDrawable shape1 = new GradientDrawable();
			shape1.setColor(0xffff510d);
			shape1.setCornerRadius(UiUtil.dpToPx(5));

			GradientDrawable shape2 = new GradientDrawable();
			shape2.setColor(0xffcd3f07);
			shape2.setCornerRadius(UiUtil.dpToPx(5));

			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[] { android.R.attr.state_pressed }, shape2);
			drawable.addState(new int[] { android.R.attr.state_focused }, shape2);
			drawable.addState(new int[] { android.R.attr.state_selected }, shape2);
			// The catch-all empty state set goes last because StateListDrawable uses the first
			// state that matches; pressed, focused and selected all get the darker shade.
			drawable.addState(new int[] {}, shape1);

			int margin = UiUtil.dpToPx(5);
			LinearLayout.LayoutParams params;
			if (buttonCount == 1) {
				positiveButton = new Button(context);
				positiveButton.setMinWidth(UiUtil.dpToPx(100));
				positiveButton.setBackgroundDrawable(drawable);
				positiveButton.setSingleLine();
				positiveButton.setTextColor(0xffffffff);
				positiveButton.setPadding(margin, 0, margin, 0);
				positiveButton.setTextSize(16);

				// The button takes the full 28dp height of the row.
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;

				buttonRow.setOrientation(LinearLayout.VERTICAL);
				buttonRow.addView(positiveButton, params);
				// Pointing both fields at the one button lets the title checks below configure it
				// whichever title was given; with only a negative title, the button just
				// dismisses.
				negativeButton = positiveButton;
			} else {
				buttonRow.setOrientation(LinearLayout.HORIZONTAL);
				negativeButton = new Button(context);
				negativeButton.setBackgroundDrawable(drawable);
				negativeButton.setSingleLine();
				negativeButton.setTextColor(0xffffffff);
				negativeButton.setTextSize(16);
				negativeButton.setPadding(margin, 0, margin, 0);

				// Zero width with weight 1 gives each button half of the space left after the 10dp
				// gap.
				params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				params.rightMargin = UiUtil.dpToPx(10);
				params.weight = 1;
				buttonRow.addView(negativeButton, params);

				positiveButton = new Button(context);
				positiveButton.setBackgroundDrawable(drawable);
				positiveButton.setSingleLine();
				positiveButton.setTextColor(0xffffffff);
				positiveButton.setTextSize(16);
				positiveButton.setPadding(margin, 0, margin, 0);

				params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				params.weight = 1;
				buttonRow.addView(positiveButton, params);
			}
		}

		if (Log2.isNotEmpty(negativeButtonTitle)) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeButtonTitle);
			// The negative button only closes the dialog; the caller's listener is not told.
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(android.view.View v) {
					dismiss();
				}
			});
		}

		if (Log2.isNotEmpty(positiveButtonTitle)) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveButtonTitle);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(android.view.View v) {
					// Both inputs are visible only when setInputHints asked for a repeat, and that
					// case is treated as email entry.
					if (firstInput.getVisibility() == View.VISIBLE && secondInput.getVisibility() == View.VISIBLE) {
						String email1 = firstInput.getEditableText().toString();
						String email2 = secondInput.getEditableText().toString();

						if (!(Log2.isNotEmpty(email1) && UrlBuilder.isValidEmail(email1) && email1.equals(email2))) {
							Toast.makeText(getContext(), "Email address entered is incorrect.", Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// In mode 2 an empty first input shows a toast and leaves the dialog open, and
					// the listener is not called.
					if (mode == 2 && Log2.isEmpty(firstInput.getEditableText().toString())) {
						Toast.makeText(getContext(), "The invite code you entered is incorrect.", Toast.LENGTH_SHORT).show();
					} else {
						// The listener runs before dismiss; a null listener still lets the button
						// close the dialog.
						if (listener != null) {
							listener.onClick(ShareDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
						dismiss();
					}
				}
			});
		}
	}

	public final void setUserData(Object obj) {
		this.userData = obj;
	}

	/**
	 * The first input is always made visible and the second only with mustInputRepeat, which also
	 * turns on the positive button's email check. Nothing in this class hides them again.
	 */
	public final void setInputHints(boolean mustInputRepeat, CharSequence hint1, CharSequence hint2) {
		firstInput.setVisibility(View.VISIBLE);
		if (Log2.isNotEmpty(hint1)) {
			firstInput.setHint(hint1);
		}

		if (mustInputRepeat) {
			secondInput.setVisibility(View.VISIBLE);
			if (Log2.isNotEmpty(hint2)) {
				secondInput.setHint(hint2);
			}
		}
	}

	/**
	 * Returns the first input's Editable itself, so it follows later edits rather than being a
	 * snapshot.
	 */
	public final CharSequence getInputText() {
		return firstInput.getEditableText();
	}

	/**
	 * Sets both inputs whether or not they are visible.
	 */
	public final void setInputText(CharSequence text1, CharSequence text2) {
		firstInput.setText(text1);
		secondInput.setText(text2);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log2.trace();
	}

	/**
	 * Drives the custom title bar, since the window's own title is removed in the constructor; an
	 * empty title hides the bar.
	 */
	@Override
	public final void setTitle(CharSequence title) {
		if (Log2.isNotEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	public ShareDialog(Context context) {
		super(context);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been set; titleView takes the place of the stock title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log2.trace();

		LinearLayout dialogLayout = new LinearLayout(context);
		GradientDrawable dialogBackground = new GradientDrawable();
		dialogBackground.setColor(0xffffffff);
		dialogBackground.setCornerRadius(UiUtil.dpToPx(5));
		dialogLayout.setBackgroundDrawable(dialogBackground);
		// The root layout wraps every section; its 300dp minimum width stops the dialog from
		// shrinking to fit short content.
		dialogLayout.setMinimumWidth(UiUtil.dpToPx(300));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(dialogLayout);

		titleView = new TextView(context);
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(67)));

		GradientDrawable titleBackground = new GradientDrawable();
		titleBackground.setColor(0xffff510d);
		// Radii come in x/y pairs starting at top-left and going clockwise, so only the two top
		// corners are rounded and the bar meets the body squarely.
		titleBackground.setCornerRadii(new float[] { UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), 0, 0, 0, 0 });
		titleView.setBackgroundDrawable(titleBackground);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(25);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setVisibility(View.GONE);
		dialogLayout.addView(titleView);

		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		int margin = UiUtil.dpToPx(25);
		bodyLayout.setPadding(margin, margin, margin, margin);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.addView(bodyLayout);

		messageView = new TextView(context);
		messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		messageView.setTextColor(0xff000000);
		messageView.setTextSize(16);
		bodyLayout.addView(messageView);

		GradientDrawable inputBackground = new GradientDrawable();
		inputBackground.setColor(0xffd9d9d9);
		inputBackground.setCornerRadius(UiUtil.dpToPx(5));

		firstInput = new EditText(context);
		firstInput.setBackgroundDrawable(inputBackground);
		firstInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		firstInput.setPadding(UiUtil.dpToPx(5), 0, 0, 0);
		firstInput.setTextSize(16);
		// Inputs start hidden until setInputHints reveals them.
		firstInput.setVisibility(View.GONE);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35));
		params1.topMargin = UiUtil.dpToPx(21);
		bodyLayout.addView(firstInput, params1);

		secondInput = new EditText(context);
		secondInput.setBackgroundDrawable(inputBackground);
		secondInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		secondInput.setPadding(UiUtil.dpToPx(5), 0, 0, 0);
		secondInput.setTextSize(16);
		secondInput.setVisibility(View.GONE);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35));
		params2.topMargin = UiUtil.dpToPx(17);
		bodyLayout.addView(secondInput, params2);

		subtitleView = new TextView(context);
		subtitleView.setTextColor(0xff000000);
		subtitleView.setTextSize(16);
		subtitleView.setVisibility(View.GONE);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.topMargin = UiUtil.dpToPx(15);
		bodyLayout.addView(subtitleView, params3);

		detailView = new TextView(context);
		detailView.setTextColor(0xff000000);
		detailView.setTextSize(16);
		detailView.setGravity(Gravity.CENTER_HORIZONTAL);
		detailView.setVisibility(View.GONE);

		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.topMargin = UiUtil.dpToPx(8);
		bodyLayout.addView(detailView, params3);

		footerView = new TextView(context);
		footerView.setTextColor(0xff000000);
		footerView.setTextSize(16);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL);
		footerView.setVisibility(View.GONE);

		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.topMargin = UiUtil.dpToPx(8);
		bodyLayout.addView(footerView, params3);

		facebookButton = new Button(context);
		facebookButton.setGravity(Gravity.CENTER);
		facebookButton.setText("Facebook");
		facebookButton.setTextColor(0xffff510d);
		// One border drawable is shared by all three share buttons.
		GradientDrawable border = new GradientDrawable();
		border.setColor(0xffffffff);
		border.setStroke(UiUtil.dpToPx(1), 0xffff510d);
		border.setCornerRadius(UiUtil.dpToPx(5));
		facebookButton.setBackgroundDrawable(border);
		facebookButton.setVisibility(View.GONE);
		
		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(36));
		params3.topMargin = UiUtil.dpToPx(17);
		bodyLayout.addView(facebookButton, params3);
		
		whatsappButton = new Button(context);
		whatsappButton.setGravity(Gravity.CENTER);
		whatsappButton.setText("Whatsapp");
		whatsappButton.setTextColor(0xffff510d);
		whatsappButton.setBackgroundDrawable(border);
		whatsappButton.setVisibility(View.GONE);
		
		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(36));
		params3.topMargin = UiUtil.dpToPx(13);
		bodyLayout.addView(whatsappButton, params3);
		
		googlePlayButton = new Button(context);
		googlePlayButton.setGravity(Gravity.CENTER);
		googlePlayButton.setText("Google Play");
		googlePlayButton.setTextColor(0xffff510d);
		googlePlayButton.setBackgroundDrawable(border);
		googlePlayButton.setVisibility(View.GONE);
		
		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(36));
		params3.topMargin = UiUtil.dpToPx(13);
		bodyLayout.addView(googlePlayButton, params3);

		// Its buttons are added later by setButtons, which switches it to vertical for a single
		// centered button.
		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);

		params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(28));
		params3.topMargin = UiUtil.dpToPx(15);
		bodyLayout.addView(buttonRow, params3);
	}
}
