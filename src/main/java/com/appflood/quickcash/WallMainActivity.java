/*
 * Hosts a two-page reward wall: a ViewPager holding an offer-list fragment and a cash-list
 * fragment, sitting between a top bar that shows the coin balance and a bottom bar with two tabs,
 * all built in code in onCreate. onCreate initializes QuickCash when needed, builds the views,
 * shows the balance and starts the offer load with the activity itself as the callback; onResult
 * then starts the manager or shows a no-connection dialog. showPrompt builds one ShareDialog per
 * prompt type, and its button handler may call the manager and then chain to another prompt, such
 * as type 5 leading to type 3 on success or type 4 on failure. Manager results are handed to
 * UiUtil.post before any view is touched, and a single lazily created ProgressDialog is shown and
 * hidden around each request.
 */
package com.appflood.quickcash;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appflood.model.ExchangeRequest;
import com.appflood.model.OfferItem;
import com.appflood.model.PaypalExchangeRequest;
import com.appflood.model.RedeemRequest;
import com.appflood.quickcash.offers.QuickCashManager;
import com.appflood.ui.CashListFragment;
import com.appflood.ui.FeedbackDialog;
import com.appflood.ui.OfferWallFragment;
import com.appflood.ui.PhoneDialog;
import com.appflood.ui.ShareDialog;
import com.appflood.util.Constants;
import com.appflood.util.ImageUtil;
import com.appflood.util.Log2;
import com.appflood.util.UiUtil;

import java.util.ArrayList;

/**
 * Acts as the click listener for the close button, menu button and both tabs, and as the
 * ResultCallback for the offer load started at the end of onCreate.
 */
public class WallMainActivity extends FragmentActivity implements View.OnClickListener, QuickCashManager.ResultCallback {
    /**
     * Pager pages in tab order: index 0 is the offer wall behind the Tasks tab and index 1 the
     * cash list behind the Redeem tab. The adapter reads this list directly, so its order must
     * match the indices used in onClick and onPageSelected.
     */
    ArrayList<Fragment> fragments;
    /**
     * Created by the first showLoading call and reused after that; hideLoading only dismisses it,
     * and onDestroy dismisses it as well.
     */
    private ProgressDialog loadingDialog;
    private RelativeLayout rootLayout = null;
    private RelativeLayout topBar = null;
    private RelativeLayout bottomBar = null;
    private LinearLayout tabContainer = null;
    /**
     * Tab views are matched by identity in onClick and marked with setSelected, which their
     * StateListDrawable backgrounds turn into the accent color.
     */
    RelativeLayout tasksTab = null;
    RelativeLayout redeemTab = null;
    private ImageView closeButton = null;
    private ImageView coinIcon = null;
    private ImageView menuButton = null;
    private ImageView tasksIcon = null;
    private ImageView redeemIcon = null;
    private TextView coinsText = null;
    private TextView tasksLabel = null;
    private TextView redeemLabel = null;
    /**
     * Its id, set in onCreate, is what the fragment manager uses to attach the adapter's fragments
     * to it.
     */
    private ViewPager viewPager;

    /**
     * Runs its work through UiUtil.post: it writes the current balance, opens the gift prompt
     * (type 0, no args) when rewards are pending, and only then resets the new-point counters. The
     * reset has to come after showPrompt, because type 0 reads getNewPoints, getNewInvitePoints
     * and getNewSsPoints while it builds its text.
     */
    private void refreshCoins() {
        UiUtil.post(new Runnable() {
            @Override
            public final void run() {
                WallMainActivity.this.coinsText.setText(String.valueOf(QuickCashManager.getPoints()));
                if (QuickCashManager.hasPendingRewards()) {
                    WallMainActivity.this.showPrompt(0, new Object[0]);
                }
                QuickCashManager.resetNewPoints();
            }
        });
    }

    /**
     * The first call creates the dialog through ProgressDialog.show: indeterminate, cancelable
     * with back, but not by touching outside. Later calls show it again only when the activity is
     * not finishing and the dialog is hidden. Any exception from show is printed and ignored.
     */
    public final void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = ProgressDialog.show(this, "", "Loading...", true, true);
            this.loadingDialog.setCanceledOnTouchOutside(false);
        } else if (!isFinishing() && !this.loadingDialog.isShowing()) {
            try {
                this.loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows a ShareDialog for prompt types 0 to 6. Each case fills the title, message
     * spans and options, and sets rid to the positive button label; only type 5 also sets the
     * negative label negaid. Types 3 and 4 return without showing anything when args carries no
     * ExchangeRequest.
     */
    public final void showPrompt(int type, Object... args) {
        // A nonzero value picks the singular "this task" wording in type 0.
        int i = 0;
        final ShareDialog dialog = new ShareDialog(this);
        dialog.setMode(type);
        // rid also serves as scratch text for spans inside several cases before it ends up holding
        // the button label.
        String rid = null;
        String negaid = null;
        switch (type) {
            // Gift prompt. With no args, the amount and the detail lines come from the manager's
            // new-point counters. With args, args[0] is the detail text and args[1] the Integer
            // amount, which is what the invite-code redeem callback passes.
            case 0:
                dialog.setTitle("You Got A Gift!");
                String sb;
                int amount = QuickCashManager.getNewPoints();
                if (args == null || args.length == 0) {
                    StringBuilder sb2 = new StringBuilder();
                    int j = 0;
                    // Each nonzero source adds one detail line, and j counts them so that exactly
                    // one source gives the singular wording. For example, invite points 50 and
                    // special-offer points 0 give j = 1 and "this task"; both nonzero give j = 2
                    // and "these tasks".
                    if (QuickCashManager.getNewInvitePoints() > 0) {
                        sb2.append(QuickCashManager.offerTemplates[1][0]).append("\n");
                        j = 1;
                    }
                    if (QuickCashManager.getNewSsPoints() > 0) {
                        sb2.append("Special offers").append("\n");
                        j++;
                    }
                    if (j == 1) {
                        i = 1;
                    }
                    sb = sb2.toString();
                } else {
                    // Unchecked casts: args[0] must be a String and args[1] an Integer, and args
                    // must hold at least two items.
                    sb = (String) args[0];
                    amount = (Integer) args[1];
                    i = 1;
                }
                // For amount 200 this gives the headline text "^^^  +200". The size, bold and
                // color spans below cover the whole string.
                rid = "^^^  +" + amount;
                SpannableString span1 = new SpannableString(rid);
                // the "^^^" placeholder is drawn as the coin icon
                span1.setSpan(new ImageSpan(this, UiUtil.scaleBitmap(ImageUtil.loadBitmap(Constants.images[3]), UiUtil.dpToPx(30), UiUtil.dpToPx(30)), ImageSpan.ALIGN_BOTTOM), 0, "^^^".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // -44787 is the same accent color as the top bar.
                span1.setSpan(new AbsoluteSizeSpan(28, true), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span1.setSpan(new StyleSpan(Typeface.BOLD), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span1.setSpan(new ForegroundColorSpan(-44787), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // sp1 is looked up again inside the formatted sentence so that only the "N Coins"
                // part is colored. For 200 with one source the sentence is "You received 200 Coins
                // for completing this task:", and the color span covers characters 13 to 22.
                String sp1 = String.format("%1$s Coins", amount);
                rid = String.format(i != 0 ? "You received %1$s for completing this task:" : "You received %1$s for completing these tasks:", sp1);
                SpannableString spanTask = new SpannableString(rid);
                int index = rid.indexOf(sp1);
                spanTask.setSpan(new ForegroundColorSpan(-44787), index, sp1.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The headline span and the sentence go to setMessage, and the list of sources
                // goes to setDetails.
                dialog.setGravities(Gravity.CENTER_HORIZONTAL, Gravity.LEFT);
                dialog.setMessage(span1, spanTask);
                dialog.setDetails(sb);
                rid = "Awesome, Thanks!";
                break;
            // Invite prompt: it shows the per-invite reward and the user's invite code, with the
            // code drawn larger and bold. Its share options come with a click handler that reads
            // the option type from the clicked view's tag.
            case 1:
                dialog.setTitle("Invite Your Friends!");
                String inviteCoins = String.format("%1$s Coins", QuickCashManager.getInvitejobPoints());
                rid = String.format("Invite friends to join you. You both get %1$s each.", inviteCoins);
                SpannableString spanInvite = new SpannableString(rid);
                index = rid.indexOf(inviteCoins);
                spanInvite.setSpan(new ForegroundColorSpan(-44787), index, inviteCoins.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String code = QuickCashManager.getInviteCode();
                String sp2 = String.format("Your Invite Code: %1$s", code);
                SpannableString spanCode = new SpannableString(sp2);
                // The code is searched within the whole line so that only the code after the fixed
                // prefix is styled. getInviteCode must return a non-null value, because indexOf
                // and length are called on it.
                index = sp2.indexOf(code);
                spanCode.setSpan(new ForegroundColorSpan(-44787), index, code.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanCode.setSpan(new AbsoluteSizeSpan(18, true), index, code.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanCode.setSpan(new StyleSpan(Typeface.BOLD), index, code.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setGravities(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_HORIZONTAL);
                dialog.setMessage(spanInvite, spanCode);
                dialog.setShareOptions(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The tag holds an Integer option type. Type 2 only shows a toast, type 3
                        // opens the app's store page by passing a market URI to ACTION_VIEW, and
                        // every other type does nothing.
                        int type = (Integer) v.getTag();
                        String str = "https://play.google.com/store/apps/details?id=" + WallMainActivity.this.getPackageName();
                        switch (type) {
                            case 2:
                                Toast.makeText(WallMainActivity.this.getBaseContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                                return;
                            case 3:
                                str = "market://details?id=" + WallMainActivity.this.getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(str));
                                WallMainActivity.this.startActivity(intent);
                                return;
                            default:
                                return;
                        }
                    }
                }, true);
                rid = "Later";
                break;
            // Invite-code entry: a message with one input and no title. The Submit handler further
            // down sends the typed code to redeemInviteCode.
            case 2:
                String friendCoins = String.format("%1$s Coins", QuickCashManager.getInvitejobPoints());
                String s1 = String.format("Fill in an invite code.You and your friend will receive %1$s each.", friendCoins);
                SpannableString span11 = new SpannableString(s1);
                index = s1.indexOf(friendCoins);
                span11.setSpan(new ForegroundColorSpan(-44787), index, friendCoins.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setMessage(span11, null);
                dialog.setGravities(Gravity.FILL, Gravity.CENTER);
                dialog.setInputHints(false, null, null);
                rid = "Submit";
                break;
            // Exchange success: args[0] must be the ExchangeRequest that was just submitted, and
            // its coins and name are highlighted. A PaypalExchangeRequest is described as PayPal
            // cash, and any other request as mobile recharge.
            case 3:
                ExchangeRequest ex = null;
                if (args != null && args.length > 0) {
                    ex = (ExchangeRequest) args[0];
                }
                if (ex != null) {
                    dialog.setTitle("Success!");
                    String sp22 = String.format("%1$s Coins", ex.getCoins());
                    boolean isPaypal = ex instanceof PaypalExchangeRequest;
                    String s2 = String.format("Awesome! Exchanged %1$s for %2$s %3$s. We’ll check your application and confirm by email within 24 hours.\n\nKeep collecting Coins and exchange them for more PayPal cash!", sp22, ex.getName(), isPaypal ? "Paypal cash" : "mobile recharge");
                    SpannableString span2 = new SpannableString(s2);
                    index = s2.indexOf(sp22);
                    span2.setSpan(new ForegroundColorSpan(-44787), index, sp22.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = s2.indexOf(ex.getName());
                    span2.setSpan(new ForegroundColorSpan(-44787), index, ex.getName().length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.setMessage(span2, null);
                } else {
                    return;
                }
                rid = "Alright, thanks!";
                break;
            // Shortfall prompt: the accent-colored, bold "Keep It Up!" headline goes above a body
            // that states how many coins are still missing for the request.
            case 4:
                rid = "Keep It Up!";
                SpannableString span41 = new SpannableString(rid);
                span41.setSpan(new ForegroundColorSpan(-44787), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span41.setSpan(new AbsoluteSizeSpan(25, true), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span41.setSpan(new StyleSpan(Typeface.BOLD), 0, rid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ExchangeRequest ex1 = null;
                if (args != null && args.length > 0) {
                    ex1 = (ExchangeRequest) args[0];
                }
                if (ex1 != null) {
                    // The shortfall is the request's price minus the current balance. For example,
                    // a 5000-coin request with 3200 points shows 1800.
                    String sp41 = String.valueOf(ex1.getCoins() - QuickCashManager.getPoints());
                    boolean isPaypal1 = ex1 instanceof PaypalExchangeRequest;
                    String s3 = String.format("You are short of ^^^ %1$s to exchange for %2$s %3$s. Keep completing the tasks to receive more Coins.", sp41, ex1.getName(), isPaypal1 ? "Paypal cash" : "mobile recharge");
                    SpannableString span3 = new SpannableString(s3);
                    index = s3.indexOf(sp41);
                    span3.setSpan(new ForegroundColorSpan(-44787), index, sp41.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Bitmap coinIcon = UiUtil.scaleBitmap(ImageUtil.loadBitmap(Constants.images[3]), UiUtil.dpToPx(18), UiUtil.dpToPx(18));
                    // The placeholder is located on its own because the image span must cover
                    // exactly those three characters. Here it is drawn at 18 dp, smaller than the
                    // 30 dp image in type 0.
                    index = s3.indexOf("^^^");
                    span3.setSpan(new ImageSpan(this, coinIcon), index, "^^^".length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.setGravities(Gravity.CENTER_HORIZONTAL, Gravity.LEFT);
                    dialog.setMessage(span41, span3);
                } else {
                    return;
                }
                rid = "Later";
                break;
            // Gift card redeem confirmation: two email inputs, prefilled from the "exchange_email"
            // preference when that is non-empty. The request is stored as user data so the Confirm
            // handler can read it back. A null request produces empty coin and name text, so the
            // color spans there cover nothing.
            case 5:
                ExchangeRequest exchangeRequest = null;
                if (args != null && args.length > 0) {
                    exchangeRequest = (ExchangeRequest) args[0];
                }
                dialog.setTitle("Redeem Gift Card");
                String email = ImageUtil.getPreference("exchange_email");
                dialog.setInputHints(true, "Input your email", "Confirm your email");
                if (Log2.isNotEmpty(email)) {
                    dialog.setInputText(email, email);
                }
                dialog.setUserData(exchangeRequest);
                String sp42 = String.format("%1$s Coins", exchangeRequest == null ? "" : exchangeRequest.getCoins());
                String sp3 = String.format("%1$s", exchangeRequest == null ? "" : exchangeRequest.getName());
                String s4 = String.format("Are you sure you want to exchange %1$s for %2$s PayPal cash? To redeem your Coins fill in your email address so we can confirm once you receive your money.", sp42, sp3);
                SpannableString span42 = new SpannableString(s4);
                index = s4.indexOf(sp42);
                int i2 = s4.indexOf(sp3);
                span42.setSpan(new ForegroundColorSpan(-44787), index, sp42.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span42.setSpan(new ForegroundColorSpan(-44787), i2, sp3.length() + i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                dialog.setMessage(null, span42);
                // This is the only case that sets a negative button label.
                negaid = "Cancel";
                rid = "Confirm";
                break;
            // App recommendation prompt with share options. Every tag except 2 is passed on to
            // shareOffer; tag 2 only shows a toast.
            case 6:
                dialog.setTitle("Invite Your Friends!");
                OfferItem offerItem = null;
                if (args != null && args.length > 0) {
                    offerItem = (OfferItem) args[0];
                }
                String sp51 = String.format("Recommend this app to your friends. You will receive %1$s Coins each time a friend installs this app.", offerItem == null ? "" : 0);
                dialog.setMessage(sp51, null);
                dialog.setShareOptions(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        int type = (Integer) v.getTag();
                        switch (type) {
                            case 2:
                                Toast.makeText(WallMainActivity.this.getBaseContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                                return;
                            default:
                                // The tag is shifted down by one before it reaches shareOffer, so
                                // tag 3 passes 2.
                                QuickCashManager.shareOffer(type - 1);
                                return;
                        }
                    }
                }, false);
                rid = "Later";
                break;
        }
        Log.d("---------------", "rid = " + rid + "--------negaid=" + negaid);
        // This final copy is what the button listener below reads.
        final int promptType = type;
        // One listener serves the buttons for every type: types 0, 1 and 4 just close, type 5
        // submits a cash exchange, type 2 submits the invite code, and types 3 and 6 do nothing
        // more.
        dialog.setButtons(rid, negaid, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                if (promptType == 0 || promptType == 1 || promptType == 4) {
                    return;
                }
                if (promptType == 5) {
                    ExchangeRequest exchangeRequest = (ExchangeRequest) dialog.getUserData();
                    // A request whose type is 0 is not submitted. Otherwise the loading dialog is
                    // shown, and the typed email and the request type go to exchangeForCash with
                    // no option.
                    if (!(exchangeRequest == null || exchangeRequest.getType() == 0)) {
                        WallMainActivity.this.showLoading();
                        QuickCashManager.exchangeForCash(dialog.getInputText().toString(), exchangeRequest.getType(), null, new QuickCashManager.ResultCallback() {
                            @Override
                            public final void onResult(final boolean success, Object... result) {
                                // The loading dialog is hidden inside the callback before the
                                // result is posted. Failure chains to prompt 4 (shortfall) and
                                // success to prompt 3, both given the request read from the
                                // dialog's user data.
                                WallMainActivity.this.hideLoading();
                                UiUtil.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (!success) {
                                            WallMainActivity.this.showPrompt(4, dialog.getUserData());
                                        } else {
                                            WallMainActivity.this.showPrompt(3, dialog.getUserData());
                                        }
                                    }
                                });
                            }
                        });
                        return;
                    }
                    return;
                } else if (promptType == 2) {
                    WallMainActivity.this.showLoading();
                    // On success, the callback's results become showPrompt's args unchanged, so
                    // they must be the detail text and the Integer amount that type 0 reads.
                    QuickCashManager.redeemInviteCode(dialog.getInputText().toString(), new QuickCashManager.ResultCallback() {
                        @Override
                        public final void onResult(final boolean success, final Object... results) {
                            Log2.trace();
                            WallMainActivity.this.hideLoading();
                            UiUtil.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (success) {
                                        WallMainActivity.this.showPrompt(0, results);
                                        return;
                                    }
                                    Toast.makeText(WallMainActivity.this.getBaseContext(), "The invite code you entered is incorrect.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Mobile recharge confirmation built on PhoneDialog. request.paypal starts as true, and after
     * that the radio group sets it: only the button with id 701 makes it true. Confirm sends the
     * phone number, the request type and the selected option to exchangeForCash, then chains to
     * prompt 3 or 4 the same way the gift-card flow does.
     */
    public final void showRechargeDialog(final RedeemRequest request) {
        request.paypal = true;
        final PhoneDialog dialog = new PhoneDialog(this);
        dialog.setTitle("Recharge mobile with Coins");
        String sp1 = String.format("%1$s Coins", request.coins);
        String sp2 = request.name;
        String sp = String.format("Are you sure you want to change %1$s for %2$s? Your request will be handled within 24 hours.", sp1, sp2);
        SpannableString span = new SpannableString(sp);
        int index = sp.indexOf(sp1);
        // Each index is checked because setSpan rejects a negative start; a part that is not found
        // in the sentence is simply left uncolored.
        if (index >= 0) {
            span.setSpan(new ForegroundColorSpan(-44787), index, sp1.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        index = sp.indexOf(sp2);
        if (index >= 0) {
            span.setSpan(new ForegroundColorSpan(-44787), index, sp2.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        PhoneDialog.setMessage(span);
        dialog.setOptions(request.getOfferItem().options);
        PhoneDialog.setRadioListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // The options are set again from the offer item after every radio change.
                request.paypal = checkedId == 701;
                Log2.trace();
                dialog.setOptions(request.getOfferItem().options);
            }
        });
        dialog.setButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                Log2.trace();
                WallMainActivity.this.showLoading();
                QuickCashManager.exchangeForCash(dialog.getPhoneNumber().toString(), request.getType(), dialog.getSelectedOption(), new QuickCashManager.ResultCallback() {
                    @Override
                    public final void onResult(final boolean success, Object... result) {
                        WallMainActivity.this.hideLoading();
                        UiUtil.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (!success) {
                                    WallMainActivity.this.showPrompt(4, request);
                                } else {
                                    WallMainActivity.this.showPrompt(3, request);
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Callback for the loadOffers call in onCreate, posted through UiUtil. On success it starts
     * the manager with this activity as a context and then as an activity, in that order. On
     * failure it shows the no-connection dialog, unless the activity is already finishing.
     */
    @Override
    public final void onResult(final boolean success, Object... result) {
        Log2.trace();
        UiUtil.post(new Runnable() {
            @Override
            public final void run() {
                if (success) {
                    QuickCashManager.startWithContext(WallMainActivity.this);
                    QuickCashManager.startWithActivity(WallMainActivity.this);
                } else if (!WallMainActivity.this.isFinishing()) {
                    WallMainActivity.this.showNoConnectionDialog();
                }
            }
        });
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, which lets every
     * callback and onDestroy call it.
     */
    public final void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Updates the coin display and any pending-gift prompt through refreshCoins.
     */
    public final void reload() {
        Log2.trace();
        refreshCoins();
    }

    /**
     * Notice with a single Confirm button that cancels it; onResult shows it when the offer load
     * fails.
     */
    public final void showNoConnectionDialog() {
        ShareDialog dialog = new ShareDialog(this);
        dialog.setTitle("No connection");
        dialog.setMessage("\nPlease connect to internet and retry.\n", null);
        dialog.setGravities(Gravity.FILL, Gravity.CENTER);
        dialog.setButtons("Confirm", null, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * These lifecycle overrides only hand off to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the whole UI in code: the top bar with close, coin count and menu, the bottom tab
     * bar, and the ViewPager between them. It then shows the balance and starts the offer load.
     * QuickCash is initialized first when the manager reports it is not, before any of the manager
     * or image calls below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log2.debug("MainActivity onCreate...");
        if (!QuickCashManager.isInitialized()) {
            QuickCash.initQuickCash(getApplicationContext());
        }
        // Android requires it before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(this.rootLayout);
        this.topBar = new RelativeLayout(this);
        this.topBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(45)));
        // Ids 202 and 205 anchor the pager's BELOW and ABOVE rules. Ids 203, 206 and 207 anchor
        // views placed to the right of or below the icons.
        this.topBar.setId(202);
        this.topBar.setBackgroundColor(-44787);
        this.rootLayout.addView(this.topBar);
        this.closeButton = new ImageView(this);
        this.closeButton.setId(208);
        this.closeButton.setImageBitmap(ImageUtil.loadBitmap(Constants.images[16]));
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(UiUtil.dpToPx(30), UiUtil.dpToPx(30));
        closeLp.leftMargin = UiUtil.dpToPx(16);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.topBar.addView(this.closeButton, closeLp);
        this.closeButton.setOnClickListener(this);
        LinearLayout coinLayout = new LinearLayout(this);
        coinLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams clLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The coin count stays centered between the close and menu buttons.
        clLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.topBar.addView(coinLayout, clLp);
        this.coinIcon = new ImageView(this);
        this.coinIcon.setId(203);
        this.coinIcon.setImageBitmap(ImageUtil.loadBitmap(Constants.images[2]));
        coinLayout.addView(this.coinIcon, new RelativeLayout.LayoutParams(UiUtil.dpToPx(27), UiUtil.dpToPx(27)));
        this.coinsText = new TextView(this);
        this.coinsText.setGravity(Gravity.CENTER_VERTICAL);
        this.coinsText.setTextSize(20.0f);
        this.coinsText.setTextColor(Color.WHITE);
        this.coinsText.setTypeface(Typeface.DEFAULT_BOLD);
        this.coinsText.setPadding(UiUtil.dpToPx(5), 0, 0, 0);
        RelativeLayout.LayoutParams coinsTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coinsTextLp.addRule(RelativeLayout.RIGHT_OF, 203);
        coinLayout.addView(this.coinsText, coinsTextLp);
        this.menuButton = new ImageView(this);
        this.menuButton.setId(204);
        this.menuButton.setImageBitmap(ImageUtil.loadBitmap(Constants.images[7]));
        RelativeLayout.LayoutParams menuLp = new RelativeLayout.LayoutParams(UiUtil.dpToPx(27), UiUtil.dpToPx(27));
        menuLp.rightMargin = UiUtil.dpToPx(16);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuLp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.topBar.addView(this.menuButton, menuLp);
        this.menuButton.setOnClickListener(this);
        this.bottomBar = new RelativeLayout(this);
        this.bottomBar.setId(205);
        // The bottom bar is 55 dp tall and the top bar 45 dp, and the pager fills the space
        // between them.
        RelativeLayout.LayoutParams bbLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(55));
        bbLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.tabContainer = new LinearLayout(this);
        this.bottomBar.addView(this.tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.rootLayout.addView(this.bottomBar, bbLp);
        this.tasksTab = new RelativeLayout(this);
        // Zero width with weight 1 splits the tab bar into two equal halves.
        LinearLayout.LayoutParams tasksLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // The pressed, focused and selected states use the accent color. The empty state set
        // matches anything else, so it has to be added last, because StateListDrawable uses the
        // first entry that matches.
        StateListDrawable tasksBg = new StateListDrawable();
        tasksBg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(-44787));
        tasksBg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(-44787));
        tasksBg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(-44787));
        tasksBg.addState(new int[0], new ColorDrawable(-10591898));
        this.tasksTab.setBackgroundDrawable(tasksBg);
        this.tasksTab.setOnClickListener(this);
        this.tabContainer.addView(this.tasksTab, tasksLp);
        this.tasksIcon = new ImageView(this);
        this.tasksIcon.setId(206);
        this.tasksIcon.setImageBitmap(ImageUtil.loadBitmap(Constants.images[10]));
        RelativeLayout.LayoutParams tiLp = new RelativeLayout.LayoutParams(UiUtil.dpToPx(22), UiUtil.dpToPx(13));
        tiLp.topMargin = UiUtil.dpToPx(13);
        tiLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.tasksTab.addView(this.tasksIcon, tiLp);
        this.tasksLabel = new TextView(this);
        this.tasksLabel.setText("Tasks");
        this.tasksLabel.setTextColor(Color.WHITE);
        this.tasksLabel.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llLp.addRule(RelativeLayout.BELOW, 206);
        this.tasksTab.addView(this.tasksLabel, llLp);
        this.redeemTab = new RelativeLayout(this);
        // The second tab gets a new params object instead of sharing the first tab's.
        tasksLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        StateListDrawable redeemBg = new StateListDrawable();
        redeemBg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(-44787));
        redeemBg.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(-44787));
        redeemBg.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(-44787));
        redeemBg.addState(new int[0], new ColorDrawable(-10591898));
        this.redeemTab.setBackgroundDrawable(redeemBg);
        this.redeemTab.setOnClickListener(this);
        this.tabContainer.addView(this.redeemTab, tasksLp);
        this.redeemIcon = new ImageView(this);
        this.redeemIcon.setId(207);
        this.redeemIcon.setImageBitmap(ImageUtil.loadBitmap(Constants.images[11]));
        RelativeLayout.LayoutParams riLp = new RelativeLayout.LayoutParams(UiUtil.dpToPx(22), UiUtil.dpToPx(19));
        // The tasks icon is 13 dp tall with a 13 dp top margin and the redeem icon 19 dp with 7
        // dp, so both icons end 26 dp from the top and the labels below them line up.
        riLp.topMargin = UiUtil.dpToPx(7);
        riLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.redeemTab.addView(this.redeemIcon, riLp);
        this.redeemLabel = new TextView(this);
        this.redeemLabel.setText("Redeem");
        this.redeemLabel.setTextColor(Color.WHITE);
        this.redeemLabel.setTypeface(Typeface.DEFAULT_BOLD);
        llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llLp.addRule(RelativeLayout.BELOW, 207);
        this.redeemTab.addView(this.redeemLabel, llLp);
        this.viewPager = new ViewPager(this);
        this.viewPager.setId(21862);
        // This only logs; the pager is set up either way.
        if (Log2.isNotEmpty(QuickCashManager.getListeners())) {
            Log2.info("viewpager is exist, so did not set it %s", Integer.valueOf(this.viewPager.getChildCount()));
        }
        this.fragments = new ArrayList<>();
        OfferWallFragment offerWallFragment = new OfferWallFragment();
        this.fragments.add(offerWallFragment);
        Log2.trace();
        CashListFragment cashListFragment = new CashListFragment();
        this.fragments.add(cashListFragment);
        // The adapter returns the fragment instances from the list. FragmentPagerAdapter calls
        // getItem only when the fragment manager does not already hold a fragment for that
        // position.
        this.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public final int getCount() {
                return WallMainActivity.this.fragments.size();
            }

            @Override
            public final Fragment getItem(int position) {
                return WallMainActivity.this.fragments.get(position);
            }
        });
        // Page 0 shows first, so the Tasks tab starts out selected; after that, onPageSelected
        // keeps both tabs matched to the page.
        this.tasksTab.setSelected(true);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public final void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Selects only the tab that matches the page: position 0 selects Tasks, 1 selects
                // Redeem, and any other position deselects both.
                boolean tasksSelected;
                boolean redeemSelected = true;
                RelativeLayout relativeLayout = WallMainActivity.this.tasksTab;
                if (position == 0) {
                    tasksSelected = true;
                } else {
                    tasksSelected = false;
                }
                relativeLayout.setSelected(tasksSelected);
                relativeLayout = WallMainActivity.this.redeemTab;
                if (position != 1) {
                    redeemSelected = false;
                }
                relativeLayout.setSelected(redeemSelected);
            }
        });
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The pager sits between the bars through ids 205 and 202, which is why both bars got
        // their ids earlier.
        vlp.addRule(RelativeLayout.ABOVE, 205);
        vlp.addRule(RelativeLayout.BELOW, 202);
        this.rootLayout.addView(this.viewPager, vlp);
        // The balance appears right away; loadOffers reports back later through onResult.
        refreshCoins();
        // This activity is passed as the ResultCallback for the offer load.
        QuickCashManager.loadOffers(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses any loading dialog still showing and clears the manager's listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        QuickCashManager.clearListeners();
    }

    /**
     * Dispatches by view identity: the tabs switch to pages 0 and 1, and the close button finishes
     * the activity. The menu button opens a feedback dialog whose button sends the email and
     * feedback text through sendFeedback and then shows a toast with the outcome.
     */
    @Override
    public void onClick(View v) {
        if (v == this.tasksTab) {
            this.viewPager.setCurrentItem(0);
        } else if (v == this.redeemTab) {
            this.viewPager.setCurrentItem(1);
        } else if (v == this.menuButton) {
            final FeedbackDialog dialog = new FeedbackDialog(this);
            dialog.setButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int which) {
                    QuickCashManager.sendFeedback(dialog.getEmail().toString(), dialog.getFeedback().toString(), new QuickCashManager.ResultCallback() {
                        @Override
                        public final void onResult(final boolean success, Object... result) {
                            // The result may arrive off the UI thread, so the toast is posted.
                            UiUtil.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Toast.makeText(WallMainActivity.this.getApplicationContext(), success ? "Send successful" : "Send failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });
            dialog.show();
        } else if (v == this.closeButton) {
            finish();
        }
    }
}
