/*
 * Builds a phone-number dialog in code: a header, a message, a pair of radio buttons choosing
 * between two plan types, a "+91"-prefixed phone field prefilled from a stored preference, a
 * spinner of caller-supplied options and a Cancel/Confirm row. The radio group and the message
 * view are kept in static fields that every constructor overwrites. The static setMessage and
 * setRadioListener therefore act on the most recently built dialog, and throw NullPointerException
 * if none has been built yet. Callers fill the spinner with setOptions, attach actions with
 * setButtonListener, and on a validated Confirm read getPhoneNumber and getSelectedOption.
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
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.util.Log2;
import com.appflood.util.UiUtil;
import com.appflood.util.ImageUtil;
import com.appflood.util.UrlBuilder;

import java.util.ArrayList;

public final class PhoneDialog extends Dialog {
    // the radio group of the dialog made last, which the static setters below change
    private static RadioGroup radioGroup;

    private Button cancelButton;
    private Button confirmButton;
    private EditText phoneInput;
    private TextView titleView;
    /**
     * The spinner has no adapter until setOptions runs, so until then it shows nothing and
     * getSelectedOption yields null.
     */
    private Spinner optionsSpinner;

    public PhoneDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setMinimumWidth(UiUtil.dpToPx(300));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(UiUtil.dpToPx(5));
        linearLayout.setBackgroundDrawable(gradientDrawable);
        setContentView(linearLayout);

        titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(67)));
        GradientDrawable gradientDrawable1=new GradientDrawable();
        gradientDrawable1.setColor(0xffff510d);
        gradientDrawable1.setCornerRadii(new float[]{UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), UiUtil.dpToPx(4), 0f,0f,0f,0f});
        titleView.setBackgroundDrawable(gradientDrawable1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("Feedback");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(25.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout.addView(titleView);

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        int padding = UiUtil.dpToPx(25);
        linearLayout1.setPadding(padding, padding, padding, padding);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(linearLayout1);

        // No text is set here, so the message view is visible but empty until setMessage fills or
        // hides it. It is stored in the static field that setMessage uses.
        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(16.0f);
        linearLayout1.addView(messageView);

        // radio group
        RadioGroup group =new RadioGroup(context);
        group.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        group.setOrientation(LinearLayout.VERTICAL);

        // The Prepaid button is checked before it joins the group, so the group starts with it
        // selected. Its fixed id 701 is the value a checked-change listener can compare against.
        RadioButton c=new RadioButton(context);
        c.setId(701);
        c.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        c.setChecked(true);
        c.setText("Prepaid Mobile");
        c.setTextColor(Color.BLACK);
        c.setTextSize(14.0f);
        group.addView(c);

        // The Postpaid button starts unchecked and gets no explicit id here, so a listener should
        // recognise it as whichever id is not 701.
        RadioButton c2=new RadioButton(context);
        c2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        c2.setChecked(false);
        c2.setText("Postpaid Mobile");
        c2.setTextColor(Color.BLACK);
        c2.setTextSize(14.0f);
        group.addView(c2);
        linearLayout1.addView(group);
        // This replaces the static reference held from any earlier dialog, so listeners attached
        // afterwards bind to this dialog's group only.
        radioGroup = group;

        // phone number
        final LinearLayout linearLayout2 = new LinearLayout(context);
        GradientDrawable inputBackground = new GradientDrawable();
        inputBackground.setColor(0xffd9d9d9);
        inputBackground.setCornerRadius(UiUtil.dpToPx(5));
        linearLayout2.setBackgroundDrawable(inputBackground);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearlayout1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35));
        linearlayout1.topMargin=UiUtil.dpToPx(10);
        linearLayout1.addView(linearLayout2, linearlayout1);
        // The "+91" label is display only. getPhoneNumber and the Confirm check see just the
        // digits typed after it.
        TextView prefixLabel =new TextView(context);
        prefixLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        prefixLabel.setText("+91");
        prefixLabel.setTextSize(16.0f);
        prefixLabel.setGravity(Gravity.CENTER_VERTICAL);
        prefixLabel.setPadding(UiUtil.dpToPx(2),0,0,0);
        linearLayout2.addView(prefixLabel);

        phoneInput = new EditText(context);
        // MATCH_PARENT width inside the horizontal row gives the input all the width left after
        // the wrap_content prefix label.
        phoneInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35)));
        phoneInput.setBackgroundDrawable(inputBackground);
        phoneInput.setTextColor(Color.BLACK);
        phoneInput.setTextSize(16.0f);
        // TYPE_CLASS_PHONE brings up a phone keypad for this field.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        phoneInput.setHint("Enter mobile number");
        phoneInput.setPadding(UiUtil.dpToPx(5),0,0,0);
        linearLayout2.addView(phoneInput);

        // options
        optionsSpinner = new Spinner(context);
        optionsSpinner.setBackgroundDrawable(inputBackground);
        optionsSpinner.setGravity(Gravity.TOP | Gravity.LEFT);
        optionsSpinner.setPadding(UiUtil.dpToPx(5),0,0,0);
        // The spinner gets the same 35dp height as the phone row, and a 10dp right margin.
        LinearLayout.LayoutParams linearlayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(35));
        linearlayout3.rightMargin=UiUtil.dpToPx(10);
        linearLayout1.addView(optionsSpinner,linearlayout3);


        // buttons
        LinearLayout linearLayout4=new LinearLayout(context);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearlayout4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(28));
        linearlayout4.topMargin=UiUtil.dpToPx(15);
        linearLayout1.addView(linearLayout4,linearlayout4);

        cancelButton = new Button(context);
        cancelButton.setSingleLine();
        cancelButton.setPadding(0,0,0,0);
        cancelButton.setText("Cancel");
        cancelButton.setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable3=new GradientDrawable();
        gradientDrawable3.setColor(0xffff510d);
        gradientDrawable3.setCornerRadius(UiUtil.dpToPx(5));
        GradientDrawable gradientDrawable2=new GradientDrawable();
        gradientDrawable2.setColor(0xffcd3f07);
        gradientDrawable2.setCornerRadius(UiUtil.dpToPx(5));
        StateListDrawable stateListDrawable2=new StateListDrawable();
        stateListDrawable2.addState(new int[]{android.R.attr.state_pressed},gradientDrawable2);
        stateListDrawable2.addState(new int[]{android.R.attr.state_focused},gradientDrawable2);
        stateListDrawable2.addState(new int[]{android.R.attr.state_selected},gradientDrawable2);
        stateListDrawable2.addState(new int[]{},gradientDrawable3);
        cancelButton.setBackgroundDrawable(stateListDrawable2);
        // Width 0 with weight 1 on each button splits the row between Cancel and Confirm. With the
        // 300dp minimum card and 25dp padding, the 250dp row minus Cancel's 10dp margin leaves
        // 240dp, so each button gets 120dp.
        LinearLayout.LayoutParams linearlayout7=new LinearLayout.LayoutParams(0,UiUtil.dpToPx(28),1.0f);
        linearlayout7.gravity = Gravity.CENTER_HORIZONTAL;
        linearlayout7.rightMargin=UiUtil.dpToPx(10);
        linearLayout4.addView(cancelButton,linearlayout7);

        confirmButton = new Button(context);
        confirmButton.setSingleLine();
        confirmButton.setPadding(0,0,0,0);
        confirmButton.setText("Confirm");
        confirmButton.setTextColor(Color.WHITE);
        StateListDrawable stateListDrawable1=new StateListDrawable();
        stateListDrawable1.addState(new int[]{android.R.attr.state_pressed},gradientDrawable2);
        stateListDrawable1.addState(new int[]{android.R.attr.state_focused},gradientDrawable2);
        stateListDrawable1.addState(new int[]{android.R.attr.state_selected},gradientDrawable2);
        stateListDrawable1.addState(new int[]{},gradientDrawable3);
        confirmButton.setBackgroundDrawable(stateListDrawable1);
        LinearLayout.LayoutParams linearlayout8=new LinearLayout.LayoutParams(0,UiUtil.dpToPx(28),1.0f);
        linearlayout8.gravity = Gravity.CENTER_HORIZONTAL;
        linearlayout8.topMargin=UiUtil.dpToPx(15);
        linearLayout4.addView(confirmButton,linearlayout8);
        // A stored number is copied into the field only when Log2.isNotEmpty accepts it; otherwise
        // the field stays empty and shows its hint. The user can still edit the prefilled value
        // before confirming.
        String savedNumber = ImageUtil.getPreference("exchange_phone_number");
        if(Log2.isNotEmpty(savedNumber)){
            phoneInput.setText(savedNumber);
        }

    }

    /**
     * Binds to the group of the last PhoneDialog constructed. Call it after construction: before
     * any dialog exists, radioGroup is null and this throws. A later constructor replaces the
     * group, so the listener must be set again for a new dialog.
     */
    public static void setRadioListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }

    /**
     * Like setRadioListener, this changes the last constructed dialog's message and throws if no
     * dialog has been built. Text that fails Log2.isNotEmpty sets the view to GONE so it leaves no
     * gap above the radio buttons.
     */
    public static void setMessage(CharSequence message) {
        if(Log2.isNotEmpty(message)){
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }else{
                messageView.setVisibility(View.GONE);
            }

        }

    // the message of the dialog made last, like radioGroup
    private static TextView messageView;

    // phone number
    public final CharSequence getPhoneNumber() {
        // Returns the live Editable, without the "+91" prefix, so later edits show through. Use
        // toString for a fixed value.
        return phoneInput.getEditableText();
    }

    /**
     * Until this is called, both buttons do nothing; calling it again replaces both handlers.
     * Cancel only dismisses and never notifies the listener, so the listener is reached only after
     * a valid number.
     */
    public final void setButtonListener(final DialogInterface.OnClickListener onClickListener) {
        final PhoneDialog dialog = this;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view)
            {
                // An empty number, or one rejected by UrlBuilder.isValidPhone, shows a short toast
                // and keeps the dialog open. Otherwise the dialog is dismissed first and the
                // listener then gets BUTTON_POSITIVE.
                String phone = dialog.phoneInput.getEditableText().toString();
                // The || short-circuits, so an empty field never reaches UrlBuilder.isValidPhone.
                // For example, "" fails on Log2.isEmpty and shows the toast straight away.
                if((Log2.isEmpty(phone)) || !(UrlBuilder.isValidPhone(phone))) {
                    Toast.makeText(dialog.getContext(), "Phone number entered is incorrect.", Toast.LENGTH_SHORT).show();
                }
                else {
                    dialog.dismiss();
                    if(onClickListener != null) {
                        onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each call builds a fresh adapter and replaces both the previous list and the selection
     * listener. A non-empty list leaves the spinner on its first item, so getSelectedOption
     * returns options.get(0) until the user picks another.
     */
    public final void setOptions(ArrayList<String> options){
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, options);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionsSpinner.setAdapter(arrayAdapter);
        // The listener only logs a trace. The choice is read on demand through getSelectedOption,
        // not pushed to the caller.
        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                Log2.trace();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns null when setOptions has not run or was given an empty list. The cast holds because
     * the adapter built in setOptions holds only Strings.
     */
    public final String getSelectedOption(){
        return (String)optionsSpinner.getSelectedItem();
    }

    /**
     * Adds nothing to Dialog's own onCreate; all views are already built in the constructor.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Text that passes Log2.isNotEmpty sets the header and makes it visible again. Anything else
     * sets it to GONE, so the message moves up to the card top.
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
