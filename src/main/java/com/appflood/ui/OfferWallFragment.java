/*
 * Shows a reward wall's offers in a ListFragment that stays registered with QuickCashManager and
 * refills its rows when the manager reports a change. onCreate registers the listener and fills
 * the adapter; onChanged repeats that refill and asks the hosting WallMainActivity to reload. The
 * adapter builds each row in code, parks the row's child views in fragment fields and wraps them
 * in a ViewHolder kept in the row's tag. A row's touch listener darkens its reward badge while
 * pressed and, on release, runs onOfferClicked, which picks an action from the offer's type.
 */
package com.appflood.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.model.OfferItem;
import com.appflood.util.Constants;
import com.appflood.util.ImageUtil;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;
import com.appflood.quickcash.WallMainActivity;
import com.appflood.quickcash.offers.QuickCashManager;

import java.util.ArrayList;

/**
 * Implements UpdateListener so that QuickCashManager can call onChanged after its offers or counts
 * change.
 */
public final class OfferWallFragment extends ListFragment implements QuickCashManager.UpdateListener {

    private OfferAdapter adapter;
    /**
     * The normal rounded orange badge background, replaced each time getView builds a new row. It
     * is read by ViewHolder and by every row's touch handler to restore a badge after the pressed
     * highlight.
     */
    GradientDrawable badgeBackground;
    /**
     * Read by getCount: true adds no row beyond the offers, false adds one.
     */
    private boolean hasExtraRow = true;
    /**
     * The view fields from here down hold the children of the most recently built row; getView
     * overwrites them for each new row and ViewHolder copies them right after.
     */
    private RelativeLayout headerLayout = null;
    private View divider = null;
    private UrlImageView iconView = null;
    private ImageView arrowView = null;
    private TextView badgeView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;

    /**
     * Within the type branch, 0 claims the daily reward behind a loading indicator, and 1 and 2
     * open the matching prompt in WallMainActivity. 3, 4 and 5 open a third-party offer wall,
     * going through a reminder dialog first unless the special_alert preference is set. Any other
     * value, such as 6, matches no branch and does nothing; a null item also does nothing.
     */
    private void onOfferClicked(OfferItem item) {
        if (item != null) {
            Log2.trace();
            String url = null;
            if (Log2.isNotEmpty(url)) {
                Context context = getActivity();
                if (!Log2.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            } else {
                // Declared final so the reward callback and the dialog listener below can read it.
                final int wallType = Log2.parseInt(item.type, 0);
                if (wallType == 0) {
                    ((WallMainActivity) getActivity()).showLoading();
                    // The result callback hides the loading indicator shown just before, whether
                    // the claim succeeded or not. On success, it passes the returned results on to
                    // prompt 0.
                    QuickCashManager.claimDailyReward(new QuickCashManager.ResultCallback() {
                        @Override
                        public final void onResult(final boolean ret, final Object... results) {
                            Log2.trace();
                            ((WallMainActivity) getActivity()).hideLoading();
                            // The prompt and toast are posted through UiUtil.post because
                            // this callback is not assumed to run on the UI thread.
                            UiUtil.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (ret) {
                                        ((WallMainActivity) getActivity()).showPrompt(0, results);
                                    } else {
                                        Toast.makeText(getActivity(), "Check in failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } else if (wallType == 1) {
                    ((WallMainActivity) getActivity()).showPrompt(1, new Object[0]);
                } else if (wallType == 2) {
                    ((WallMainActivity) getActivity()).showPrompt(2, new Object[0]);
                } else if (wallType == 3 || wallType == 4 || wallType == 5) {
                    // A non-empty special_alert preference skips the reminder and opens the wall
                    // for this type directly. The same three-way choice is repeated in the
                    // dialog's button listener, so both places must change together.
                    String alert = ImageUtil.getPreference("special_alert");
                    if (Log2.isNotEmpty(alert)) {
                        if (wallType == 3) {
                            QuickCashManager.showAarkiAds(getActivity());
                        } else if (wallType == 4) {
                            QuickCashManager.showSuperRewards(getActivity());
                        } else {
                            QuickCashManager.openTrialpay(getActivity());
                        }
                    } else {
                        final ReminderDialog dialog = new ReminderDialog(getActivity());
                        String warning1 = "duplicated";
                        String warning2 = "may be rewarded Coins only once";
                        // The two phrases are filled in by position, so they can be located in the
                        // finished text with indexOf for highlighting.
                        String format = String.format("You're accessing the third party offerwall so keep in mind that the offers you will see can be %1$s with other offers. You're welcome to do them but you %2$s for each app. \n",
                                warning1, warning2);
                        SpannableString spannable = new SpannableString(format);
                        int indexStart = format.indexOf(warning1);
                        // The bounds check keeps setSpan from receiving -1 if a phrase is not
                        // found. For warning1, the span runs from its start to start + 10, which
                        // covers exactly the word.
                        if (indexStart >= 0) {
                            spannable.setSpan(new ForegroundColorSpan(0xffff510d), indexStart, indexStart + warning1.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        indexStart = format.indexOf(warning2);
                        if (indexStart >= 0) {
                            spannable.setSpan(new ForegroundColorSpan(0xffff510d), indexStart, indexStart + warning2.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        dialog.setMessage(spannable);
                        Log2.debug("ss = %s", spannable);
                        // The listener ignores which button was pressed and opens the wall for the
                        // captured type.
                        dialog.setButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog2, int which) {
                                if (wallType == 3) {
                                    QuickCashManager.showAarkiAds(getActivity());
                                } else if (wallType == 4) {
                                    QuickCashManager.showSuperRewards(getActivity());
                                } else {
                                    QuickCashManager.openTrialpay(getActivity());
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    public final void onChanged() {
        if (adapter != null) {
            adapter.setData(QuickCashManager.getOffers(), QuickCashManager.getRewardCounts());
        } else {
            Log2.logError("refreshData in listFragment %s this = %s", adapter, hashCode());
        }
        ((WallMainActivity) getActivity()).reload();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the adapter exists, so an onChanged call arriving before the
        // next line would find a null adapter and only log.
        QuickCashManager.addListener(OfferWallFragment.this);
        adapter = new OfferAdapter();
        adapter.setData(QuickCashManager.getOffers(), QuickCashManager.getRewardCounts());
        setListAdapter(adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // ListFragment looks up its list by android.R.id.list, so this id lets setListAdapter and
        // onListItemClick work with a list built in code.
        listView.setId(android.R.id.list);
        listView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        listView.setCacheColorHint(0);
        // List dividers are turned off because each row draws its own 1dp line at the bottom.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return listView;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Holds the views of one row for reuse. It reads them from the fragment's fields rather than
     * from the row, so it must be built right after getView assigns those fields. With a null
     * view, only rowView is set.
     */
    final class ViewHolder {
        UrlImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView rewardView;
        View rowView;
        View checkView;

        public ViewHolder(View v) {
            if (v != null) {
                iconView = OfferWallFragment.this.iconView;
                titleView = OfferWallFragment.this.titleView;
                subtitleView = OfferWallFragment.this.descriptionView;
                rewardView = OfferWallFragment.this.badgeView;
                rewardView.setBackgroundDrawable(OfferWallFragment.this.badgeBackground);
                checkView = OfferWallFragment.this.divider;
            }
            rowView = v;
        }
    }

    /**
     * Keeps its own copy of the offer list and the three reward counts, so later changes to the
     * manager's list reach the rows only when setData is called again.
     */
    final class OfferAdapter extends BaseAdapter {
        private ArrayList<OfferItem> offers;
        private int[] counts;
        private OfferWallFragment owner;

        private OfferAdapter() {
            super();
            // Sized 3 to match the fixed three-step loop in setData.
            this.counts = new int[3];
            this.owner = OfferWallFragment.this;
        }

        /**
         * Replaces the list contents in place and copies the first three counts. counts must have
         * at least three elements, or the loop throws ArrayIndexOutOfBoundsException. When
         * Log2.isNotEmpty rejects data, the list is left empty.
         */
        public final void setData(ArrayList<OfferItem> data, int[] counts) {
            if (this.offers == null) {
                this.offers = new ArrayList<OfferItem>();
            }
            this.offers.clear();
            if (Log2.isNotEmpty(data)) {
                this.offers.addAll(data);
            }
            for (int i = 0; i < 3; i++) {
                this.counts[i] = counts[i];
            }
            // notifyDataSetChanged is posted through UiUtil.post, like the other UI updates in
            // this file, instead of running inline in setData.
            UiUtil.post(new Runnable() {
                @Override
                public final void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public final int getCount() {
            // Returns 0 when the list is absent or empty. Otherwise it returns the offer count
            // plus one extra row when hasExtraRow is false; for example, 5 offers with hasExtraRow
            // true give 5 rows.
            int count = 0;
            if (!Log2.isEmpty(this.offers)) {
                count = this.offers.size();
                int i = owner.hasExtraRow ? 0 : 1;
                count += i;
            }
            return count;
        }

        @Override
        public final Object getItem(int position) {
            // Returns null only before setData has created the list.
            return offers == null ? null : offers.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Each new row's views are stored in the fragment's fields first; the ViewHolder
                // created at the end of this branch copies them from there.
                owner.headerLayout = new RelativeLayout(owner.getActivity());
                owner.headerLayout.setId(302);
                owner.headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(71)));
                owner.headerLayout.setPadding(UiUtil.dpToPx(10), 0, UiUtil.dpToPx(10), 0);
                owner.divider = new View(owner.getActivity());
                owner.divider.setBackgroundColor(0x7ca4a4a4);
                RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(1));
                dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                owner.headerLayout.addView(owner.divider, dividerParams);
                owner.iconView = new UrlImageView(owner.getActivity());
                // Ids 303 to 306 anchor the RIGHT_OF, LEFT_OF and BELOW rules that place the title
                // and description between the icon and the badge. The badge in turn sits to the
                // left of the arrow.
                owner.iconView.setId(303);
                RelativeLayout.LayoutParams IconParams = new RelativeLayout.LayoutParams(
                        UiUtil.dpToPx(46), UiUtil.dpToPx(46));
                IconParams.rightMargin = UiUtil.dpToPx(8);
                IconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                owner.headerLayout.addView(owner.iconView, IconParams);
                owner.arrowView = new ImageView(owner.getActivity());
                arrowView.setId(304);
                arrowView.setImageBitmap(ImageUtil.loadBitmap(Constants.images[0]));
                RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                        UiUtil.dpToPx(8), UiUtil.dpToPx(16));
                arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
                arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                owner.headerLayout.addView(arrowView, arrowParams);
                owner.badgeView = new TextView(owner.getActivity());
                badgeView.setId(305);
                // A fresh badge background replaces the shared one each time a row is built. Touch
                // handlers restore badges to whatever object this field holds when the press ends.
                badgeBackground = new GradientDrawable();
                badgeBackground.setColor(0xffff510d);
                badgeBackground.setCornerRadius(UiUtil.dpToPx(5));
                badgeView.setBackgroundDrawable(badgeBackground);
                badgeView.setGravity(Gravity.CENTER);
                badgeView.setTextColor(0xffffffff);
                badgeView.setTextSize(16.0F);
                badgeView.setTypeface(Typeface.DEFAULT_BOLD);
                RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                        UiUtil.dpToPx(45), UiUtil.dpToPx(31));
                badgeParams.rightMargin = UiUtil.dpToPx(8);
                badgeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                badgeParams.addRule(RelativeLayout.LEFT_OF, 304);
                owner.headerLayout.addView(badgeView, badgeParams);
                owner.titleView = new TextView(owner.getActivity());
                titleView.setId(306);
                titleView.setGravity(Gravity.BOTTOM);
                titleView.setTextColor(0xff000000);
                titleView.setTextSize(14.0F);
                titleView.setSingleLine();
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, UiUtil.dpToPx(28));
                titleParams.addRule(RelativeLayout.LEFT_OF, 305);
                titleParams.addRule(RelativeLayout.RIGHT_OF, 303);
                owner.headerLayout.addView(titleView, titleParams);
                owner.descriptionView = new TextView(owner.getActivity());
                descriptionView.setTextColor(0xff7b7b7b);
                descriptionView.setTextSize(12.0F);
                // Two lines ending in an ellipsis fill the 42dp space below the 28dp title.
                descriptionView.setLines(2);
                descriptionView.setEllipsize(TextUtils.TruncateAt.END);

                RelativeLayout.LayoutParams DesParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, UiUtil.dpToPx(42));
                DesParams.addRule(RelativeLayout.BELOW, 306);
                DesParams.addRule(RelativeLayout.LEFT_OF, 305);
                DesParams.addRule(RelativeLayout.RIGHT_OF, 303);
                owner.headerLayout.addView(descriptionView, DesParams);
                convertView = owner.headerLayout;
                holder = owner.new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OfferItem item = this.offers.get(position);
            if (item != null) {
                final String type = item.type;
                // Types 3 to 6 show a coin image in the badge, and when they use a built-in icon,
                // that icon is drawn without inset.
                boolean showCoin = "3".equals(type) || "4".equals(type)
                        || "5".equals(type) || "6".equals(type);

                // Built-in icons are used only for offers without an appId whose type is one
                // character. Types 0 to 4 map to their own images, and any other single-character
                // type uses images[15]. All other offers load their icon from imageUrl with
                // rounding and no padding.
                if (Log2.isEmpty(item.appId) && Log2.isNotEmpty(type) && type.length() == 1) {
                    int padding;
                    // Coin types fill the whole 46dp icon; other types get a 6dp inset on every
                    // side.
                    if (showCoin) {
                        padding = 0;
                    } else {
                        padding = UiUtil.dpToPx(6);
                    }
                    holder.iconView.setPadding(padding, padding, padding, padding);
                    String icon;
                    if ("0".equals(type)) {
                        icon = Constants.images[1];
                    } else if ("1".equals(type)) {
                        icon = Constants.images[9];
                    } else if ("2".equals(type)) {
                        icon = Constants.images[8];
                    } else if ("3".equals(type)) {
                        icon = Constants.images[13];
                    } else if ("4".equals(type)) {
                        icon = Constants.images[14];
                    } else {
                        icon = Constants.images[15];
                    }
                    holder.iconView.setImageBitmap(ImageUtil.loadBitmap(icon));
                } else {
                    holder.iconView.enableRounded();
                    holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                    holder.iconView.setPadding(0, 0, 0, 0);
                    holder.iconView.setImageUrl(item.imageUrl);
                }
                // The row's bottom line is made visible on every bind, including recycled rows.
                holder.checkView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.title);
                holder.subtitleView.setText(item.subtitle);
                if (showCoin) {
                    // In "+ 0", the ImageSpan covers index 2 to 3, the 0, so the badge shows "+ "
                    // followed by a 16dp coin bitmap. Other types show the plain text +0.
                    SpannableString ss = new SpannableString("+ 0");
                    Bitmap bitmap = ImageUtil.loadBitmap(Constants.images[2]);
                    Bitmap bitmap2 = UiUtil.scaleBitmap(bitmap, UiUtil.dpToPx(16), UiUtil.dpToPx(16));
                    ss.setSpan(new ImageSpan(owner.getActivity(), bitmap2, ImageSpan.ALIGN_BOTTOM), 2, "+ 0".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.rewardView.setText(ss);
                } else {
                    holder.rewardView.setText("+0");
                }
                // Highlights the reward badge while the row is pressed
                holder.rowView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch on the row. ACTION_DOWN shows a
                        // fresh darker background, and ACTION_UP or ACTION_CANCEL restores the
                        // shared one. Only ACTION_UP runs onOfferClicked, with the offer captured
                        // when the row was bound.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                GradientDrawable bgHighlight = new GradientDrawable();
                                bgHighlight.setColor(0xffcd3f07);
                                bgHighlight.setCornerRadius(UiUtil.dpToPx(5));
                                holder.rewardView.setBackgroundDrawable(bgHighlight);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                holder.rewardView.setBackgroundDrawable(owner.badgeBackground);
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    owner.onOfferClicked(item);
                                }
                                break;
                        }
                        return true;
                    }
                });
            }
            // Returned even when the item is null, in which case the row keeps whatever a previous
            // bind left in it.
            return convertView;
        }
    }
}
