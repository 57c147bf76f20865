/*
 * Builds a feedback form dialog entirely in code: a header, a prompt, an email field, a multi-line
 * feedback field and a Cancel/Confirm row, all laid out on a white rounded card. The constructor
 * builds the whole view tree, so the getters and setters can be used as soon as the object exists.
 * A caller attaches actions through setButtonListener. Confirm checks the email and then the
 * message, dismisses, and reports BUTTON_POSITIVE. The fields keep their text after the dismiss,
 * so the callback can still read getEmail and getFeedback. setTitle replaces the header text or
 * hides the header.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.util.Log2;
import com.appflood.util.UiUtil;
import com.appflood.util.UrlBuilder;

public final class FeedbackDialog extends Dialog {
    private Button cancelButton;
    private Button confirmButton;
    private EditText emailInput;
    private EditText feedbackInput;
    private TextView feedbackLabel;
    private TextView messageView;
    private TextView titleView;
    /**
     * One drawable instance backs both input fields, so changing its color or radius here changes
     * the email box and the feedback box together.
     */
    private GradientDrawable inputBackground;

    public FeedbackDialog(Context context) {
        super(context);

        // Window features must be requested before setContentView further down, or Android throws,
        // so this call has to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(context);
        // The 300dp minimum width keeps the form from shrinking to its content.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setMinimumWidth(UiUtil.dpToPx(300));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(UiUtil.dpToPx(5));
        linearLayout.setBackgroundDrawable(gradientDrawable);
        setContentView(linearLayout);
        this.titleView = new TextView(context);
        this.titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(67)));
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(0xffff510d);
        // GradientDrawable reads the eight values as x/y pairs for top-left, top-right,
        // bottom-right and bottom-left. The first four round only the top corners to match the
        // card, and the zeros keep the bottom edge square where the form joins it.
        gradientDrawable1.setCornerRadii(new float[]{UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), 0f, 0f, 0f, 0f});
        this.titleView.setBackgroundDrawable(gradientDrawable1);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setText("Feedback");
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(25.0f);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(this.titleView);
        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The same 25dp goes on all four sides of the inner column, so every field and the button
        // row sit inset from the card edge. With the 300dp minimum card width, that leaves 250dp
        // for content.
        int padding = UiUtil.dpToPx(25);
        linearLayout1.setPadding(padding, padding, padding, padding);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(linearLayout1);
        this.messageView = new TextView(context);
        this.messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The prompt ends with "Your Email:" so it doubles as the label for the box below; the
        // email field has no label of its own.
        this.messageView.setText("We’d love to hear from you! Send us your ideas, bugs or any other problems and we’ll get back to you as soon as we can :)\n\nYour Email:");
        this.messageView.setTextColor(0xffff510d);
        this.messageView.setTextSize(16.0f);
        linearLayout1.addView(this.messageView);
        this.emailInput = new EditText(context);
        inputBackground = new GradientDrawable();
        inputBackground.setColor(0xffd9d9d9);
        inputBackground.setCornerRadius(UiUtil.dpToPx(5));
        this.emailInput.setBackgroundDrawable(inputBackground);
        // One line of text sits mid-height in the 35dp box.
        this.emailInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.emailInput.setPadding(UiUtil.dpToPx(5), 0, 0, 0);
        this.emailInput.setTextSize(16.0f);
        // The fixed 35dp height sizes the box for one line of 16sp text, and the 10dp top margin
        // separates it from the prompt.
        LinearLayout.LayoutParams linearlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35));
        linearlayout.topMargin = UiUtil.dpToPx(10);
        linearLayout1.addView(this.emailInput, linearlayout);
        this.feedbackLabel = new TextView(context);
        this.feedbackLabel.setText("Your Feedback:");
        this.feedbackLabel.setTextColor(0xffff510d);
        this.feedbackLabel.setTextSize(16.0f);
        LinearLayout.LayoutParams linearlayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearlayout1.topMargin = UiUtil.dpToPx(15);
        linearLayout1.addView(this.feedbackLabel, linearlayout1);
        this.feedbackInput = new EditText(context);
        // The feedback box reuses the shared grey drawable, so the two inputs always look alike.
        this.feedbackInput.setBackgroundDrawable(inputBackground);
        // Text in the 140dp box starts at the top-left instead of the middle.
        this.feedbackInput.setGravity(Gravity.TOP | Gravity.LEFT);
        this.feedbackInput.setPadding(UiUtil.dpToPx(5), 0, 0, 0);
        this.feedbackInput.setTextSize(16.0f);
        LinearLayout.LayoutParams linearlayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(140));
        linearlayout2.topMargin = UiUtil.dpToPx(10);
        linearLayout1.addView(this.feedbackInput, linearlayout2);
        LinearLayout linearlayout3 = new LinearLayout(context);
        linearlayout3.setOrientation(LinearLayout.HORIZONTAL);
        // The row is fixed at 28dp, the same height given to each button, so the buttons fill it
        // exactly.
        LinearLayout.LayoutParams linearlayout4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(28));
        linearlayout4.topMargin = UiUtil.dpToPx(15);
        linearLayout1.addView(linearlayout3, linearlayout4);

        this.cancelButton = new Button(context);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(0xffff510d);
        gradientDrawable3.setCornerRadius(UiUtil.dpToPx(5));
        // This darker shape is the pressed/focused/selected look, and the one above is the resting
        // look. Both buttons share these two shapes.
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(0xffcd3f07);
        gradientDrawable2.setCornerRadius(UiUtil.dpToPx(5));
        // StateListDrawable picks the first entry whose states match, top to bottom. The empty
        // state set matches anything, so it must be added last; placed first, it would hide the
        // pressed, focused and selected looks.
        StateListDrawable stateListDrawable1 = new StateListDrawable();
        stateListDrawable1.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable2);
        stateListDrawable1.addState(new int[]{android.R.attr.state_focused}, gradientDrawable2);
        stateListDrawable1.addState(new int[]{android.R.attr.state_selected}, gradientDrawable2);
        stateListDrawable1.addState(new int[]{}, gradientDrawable3);
        this.cancelButton.setBackgroundDrawable(stateListDrawable1);
        this.cancelButton.setPadding(0, 0, 0, 0);
        this.cancelButton.setSingleLine();
        this.cancelButton.setText("Cancel");
        this.cancelButton.setTextColor(Color.WHITE);
        // Width 0 with weight 1 on both buttons splits the row evenly. At the minimum card width,
        // the 250dp row minus two 10dp right margins leaves 230dp, so each button gets 115dp.
        LinearLayout.LayoutParams linearlayout5 = new LinearLayout.LayoutParams(0, UiUtil.dpToPx(28), 1f);
        linearlayout5.rightMargin = UiUtil.dpToPx(10);
        linearlayout5.gravity = Gravity.CENTER_HORIZONTAL;
        linearlayout3.addView(this.cancelButton, linearlayout5);

        this.confirmButton = new Button(context);
        // Confirm gets its own StateListDrawable because a drawable tracks a single current state,
        // and sharing one list would let one button's press tint the other. Only the inner shapes
        // are shared.
        StateListDrawable stateListDrawable2 = new StateListDrawable();
        stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable2);
        stateListDrawable2.addState(new int[]{android.R.attr.state_focused}, gradientDrawable2);
        stateListDrawable2.addState(new int[]{android.R.attr.state_selected}, gradientDrawable2);
        stateListDrawable2.addState(new int[]{}, gradientDrawable3);
        this.confirmButton.setBackgroundDrawable(stateListDrawable2);
        this.confirmButton.setPadding(0, 0, 0, 0);
        this.confirmButton.setSingleLine();
        this.confirmButton.setText("Confirm");
        this.confirmButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams linearlayout6 = new LinearLayout.LayoutParams(0, UiUtil.dpToPx(28), 1f);
        linearlayout6.rightMargin = UiUtil.dpToPx(10);
        linearlayout6.gravity = Gravity.CENTER_HORIZONTAL;
        linearlayout3.addView(this.confirmButton, linearlayout6);
    }

    /**
     * This returns the field's live Editable rather than a snapshot, so later typing changes what
     * the caller holds. Call toString to keep a fixed value.
     */
    public final CharSequence getEmail() {
        return this.emailInput.getEditableText();
    }

    /**
     * Until this is called, neither button has a click handler and neither does anything. Calling
     * it again replaces both handlers. Cancel only dismisses and never reaches the listener, so
     * the listener hears just a validated Confirm. With a null listener, Confirm still validates
     * and dismisses.
     */
    public final void setButtonListener(final DialogInterface.OnClickListener onClickListener) {
        final FeedbackDialog dialog = this;
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Checks run in order: the email first, empty or rejected by
                // UrlBuilder.isValidEmail, then an empty message. Each failure shows a short toast
                // and leaves the dialog open with its input kept.
                String email = dialog.emailInput.getEditableText().toString();
                String feedback = dialog.feedbackInput.getEditableText().toString();
                // The || short-circuits, so an empty email shows the toast without ever reaching
                // UrlBuilder.isValidEmail. For example, an email of "" fails here and the feedback
                // text is never examined.
                if (Log2.isEmpty(email) || !(UrlBuilder.isValidEmail(email))) {
                    Toast.makeText(dialog.getContext(), "Email address entered is incorrect.", Toast.LENGTH_SHORT).show();
                } else {
                    if (Log2.isEmpty(feedback)) {
                        Toast.makeText(dialog.getContext(), "To submit your feedback please add your message", Toast.LENGTH_SHORT).show();
                    } else {
                        // Dismissing before the callback means that a listener which opens another
                        // dialog does not stack it over this one.
                        dialog.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public final CharSequence getFeedback() {
        return this.feedbackInput.getEditableText();
    }

    /**
     * Runs once, when the dialog is first shown; the only addition to Dialog's behaviour is a
     * trace log.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.trace();
    }

    /**
     * Text that passes Log2.isNotEmpty sets the header and makes it visible again. Anything else
     * sets it to GONE, so the form moves up to the card top instead of leaving an empty 67dp band.
     */
    public final void setTitle(CharSequence charSequence) {
        if (Log2.isNotEmpty(charSequence)) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(charSequence);
        } else {
            this.titleView.setVisibility(View.GONE);
        }
    }
}
