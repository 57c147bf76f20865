/*
 * Builds a fixed-layout header card in code: a white box with a 2dp orange border that stacks a
 * title row, a dashed separator, a large bold price row and a 25dp orange strip. Inside the strip,
 * a 13dp icon is pinned to the right edge and the count text sits to its left. The constructor
 * only builds the views. Later, bind and setTitle fill the three text views, and bind also keeps
 * the request as the view's tag.
 */
package com.appflood.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appflood.model.ExchangeRequest;
import com.appflood.util.Constants;
import com.appflood.util.ImageUtil;
import com.appflood.util.UiUtil;

public final class HeaderView extends LinearLayout {
    private TextView titleView;
    private TextView priceView;
    private TextView countView;

    public HeaderView(Context context) {
        super(context);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(UiUtil.dpToPx(2), 0xffff510d);
        this.setBackgroundDrawable(background);

        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil
                .dpToPx(18)));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xff004a9d);
        titleView.setTextSize(12.0F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleView);

        // The separator gets 3dp side margins so it stops short of the card's left and right
        // edges.
        DashedLineView line = new DashedLineView(context);
        LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(2));
        lineParams.setMargins(UiUtil.dpToPx(3), 0, UiUtil.dpToPx(3), 0);
        addView(line, lineParams);

        priceView = new TextView(context);
        priceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil
                .dpToPx(42)));
        priceView.setGravity(Gravity.CENTER);
        priceView.setTextColor(0xff000000);
        priceView.setTextSize(18.0F);
        priceView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(priceView);

        RelativeLayout relative = new RelativeLayout(context);
        relative.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtil
                .dpToPx(25)));
        relative.setBackgroundColor(0xffff510d);
        addView(relative);

        ImageView view = new ImageView(context);
        // Id 401 is the anchor for the count text's LEFT_OF rule below, so the two values must
        // stay equal.
        view.setId(401);
        view.setImageBitmap(ImageUtil.loadBitmap(Constants.images[5]));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                UiUtil.dpToPx(13), UiUtil.dpToPx(13));
        layoutParams.rightMargin = UiUtil.dpToPx(5);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relative.addView(view, layoutParams);

        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setSingleLine();
        countView.setTextColor(0xffffffff);
        countView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams textCountParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtil.dpToPx(25));
        textCountParams.rightMargin = UiUtil.dpToPx(5);
        textCountParams.addRule(RelativeLayout.LEFT_OF, 401);
        relative.addView(countView, textCountParams);

    }

    /**
     * Shows the request's name in the large price row and its coin count in the orange strip. It
     * then stores the request as this view's tag so it can be read back from the view. A null
     * request leaves the previous text and tag unchanged.
     */
    public final void bind(ExchangeRequest request) {
        if (request != null) {
            priceView.setText(request.getName());
            countView.setText(String.valueOf(request.getCoins()));
            setTag(request);
        }
    }

    /**
     * Sets the small blue text of the top row; it touches a different view from bind, so the two
     * calls can come in either order.
     */
    public final void setTitle(String title) {
        titleView.setText(title);
    }

}
