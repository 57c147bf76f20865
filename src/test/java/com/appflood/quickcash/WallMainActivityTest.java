/*
 * Robolectric tests that run the wall end to end against a local QuickCashServer, started from a
 * JSON stub before each test and stopped after. The game activity, through QuickCashAD, starts the
 * wall; the tests build WallMainActivity from that intent and wait for its offers and cards.
 * Server replies arrive on the request queue's worker thread, so the helpers poll with waitFor and
 * idle the main looper, letting posted UI work run. Dialogs and toasts are read through
 * Robolectric's shadows, and views are found by walking the view trees for a type or a shown text.
 */
package com.appflood.quickcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appflood.model.OfferItem;
import com.appflood.network.HttpRequest;
import com.appflood.quickcash.offers.QuickCashManager;
import com.appflood.ui.CashListFragment;
import com.appflood.ui.FeedbackDialog;
import com.appflood.ui.HeaderView;
import com.appflood.ui.OfferWallFragment;
import com.appflood.ui.PhoneDialog;
import com.appflood.ui.UrlImageView;

import org.cocos2dx.cpp.ObririoActivity;
import org.cocos2dx.util.QuickCashAD;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import quickcash.server.QuickCashServer;

@RunWith(RobolectricTestRunner.class)
public class WallMainActivityTest {
    private QuickCashServer server;
    /**
     * Kept so stop can destroy the wall a test opened; it stays null in tests that never build
     * one.
     */
    private ActivityController<WallMainActivity> wallController;

    @Before
    public void startServer() throws Exception {
        // The stub gives the device a balance of 100, seven offers, and three PayPal cards
        // followed by two recharge cards.
        server = new QuickCashServer(new File("stubs/quickcash-data.json"), 8787);
        server.start();
    }

    @After
    public void stop() {
        if (wallController != null) {
            wallController.destroy();
        }
        server.stop();
    }

    /** The game's QuickCashAD opens the wall, which loads the balance, offers and cards. */
    @Test
    public void gameOpensWallWithBalanceOffersAndCards() throws Exception {
        WallMainActivity wall = openWall();
        // The counts come from the stub; 5 cards minus the 2 left when PayPal is emptied leaves 3
        // PayPal cards, listed first.
        assertEquals("100", coinsText(wall).getText().toString());
        assertNotNull(find(wall.tasksTab, "Tasks"));
        assertNotNull(find(wall.redeemTab, "Redeem"));
        assertEquals(7, offers(wall).getAdapter().getCount());
        List<HeaderView> cards = cards(wall);
        assertEquals(5, cards.size());
        assertNotNull(find(cards.get(0), "$1"));
        assertNotNull(find(cards.get(4), "Rs 50"));
    }

    /** With no PayPal cards the recharge cards still show. */
    @Test
    public void rechargeCardsShowWithoutPaypalCards() throws Exception {
        // The first server is stopped before a second one starts on the same port with the edited
        // data.
        server.stop();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/quickcash-data.json")), "UTF-8"));
        data.put("paypal", new JSONArray());
        File file = File.createTempFile("quickcash", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server = new QuickCashServer(file, 8787);
        server.start();
        List<HeaderView> cards = cards(openWall());
        // Only the two recharge cards remain, so index 0 is now the first recharge card.
        assertEquals(2, cards.size());
        assertNotNull(find(cards.get(0), "Rs 10"));
    }

    /** With the server unreachable the wall says so. */
    @Test
    public void unreachableServerShowsNoConnection() throws Exception {
        // With the server down, openWall would wait forever for offers, so the wall is built
        // directly and only the dialog is awaited.
        server.stop();
        openGame();
        wallController = Robolectric.buildActivity(WallMainActivity.class).setup();
        waitForDialog("No connection");
    }

    /** A check-in gives the gift prompt once a day. */
    @Test
    public void checkInPaysOnceADay() throws Exception {
        WallMainActivity wall = openWall();
        tapOffer(wall, "0");
        Dialog gift = waitForDialog("You Got A Gift!");
        assertNotNull(find(root(gift), "+20"));
        // The balance of 100 plus the check-in's 20 gives 120.
        waitFor(() -> coinsText(wall).getText().toString().equals("120"));
        // A second check-in on the same day is refused, and the refusal shows as a toast.
        tapOffer(wall, "0");
        waitFor(() -> "Check in failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The invite prompt shows the user's code; WhatsApp answers with a toast, Google Play opens the store. */
    @Test
    public void invitePromptSharesCode() throws Exception {
        WallMainActivity wall = openWall();
        tapOffer(wall, "1");
        Dialog invite = waitForDialog("Invite Your Friends!");
        assertNotNull(find(root(invite), "Your Invite Code: " + QuickCashManager.getInviteCode()));
        find(root(invite), "Whatsapp").performClick();
        // No such app is installed under Robolectric, so the share answers with the toast instead
        // of starting it.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        find(root(invite), "Google Play").performClick();
        assertEquals("market://details?id=com.obririo.mary10", shadowOf(wall).getNextStartedActivity().getDataString());
    }

    /** A friend's code gives the gift prompt; an empty or wrong code gives the "incorrect" toast. */
    @Test
    public void friendsInviteCodePaysOnce() throws Exception {
        // Fetching offers for another device makes the server create that device and return its
        // code.
        String friendCode = new JSONObject(get("offers?device=friend")).getString("invite_code");
        WallMainActivity wall = openWall();
        for (String code : new String[]{"", "NOPE00", friendCode}) {
            // Clearing the toast keeps an earlier toast from satisfying the next wait.
            ShadowToast.reset();
            tapOffer(wall, "2");
            Dialog prompt = waitForDialog("Fill in an invite code");
            editTexts(root(prompt)).get(0).setText(code);
            find(root(prompt), "Submit").performClick();
            // The empty and the wrong code fail; only the friend's code pays the 50.
            if (!code.equals(friendCode)) {
                waitFor(() -> "The invite code you entered is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        assertNotNull(find(root(waitForDialog("You Got A Gift!")), "+50"));
    }

    /** An offerwall offer reminds first; "Don't remind me again" opens the next one at once. */
    @Test
    public void offerwallRemindsUntilToldNotTo() throws Exception {
        WallMainActivity wall = openWall();
        tapOffer(wall, "3");
        // Continue opens the first offerwall in the browser without changing the reminder.
        find(root(waitForDialog("Hey There!")), "Continue").performClick();
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().startsWith("http://localhost:8787/wall/aarki?device="));
        tapOffer(wall, "4");
        // Opting out opens the second offerwall and turns the reminder off for later taps.
        find(root(waitForDialog("Hey There!")), "remind me again").performClick();
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().contains("/wall/superrewards?"));
        // Resetting the shadow lets the null check prove that no reminder opened for the third
        // offerwall.
        ShadowDialog.reset();
        tapOffer(wall, "5");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(wall).getNextStartedActivity().getDataString().contains("/wall/trialpay?"));
    }

    /** Coins the server credited since the last look show as the gift prompt. */
    @Test
    public void creditedRewardsShowAsGift() throws Exception {
        // The game is opened first so the manager and its device id exist for credit.
        openGame();
        credit("aarki", 1);
        openWall();
        Dialog gift = waitForDialog("You Got A Gift!");
        assertNotNull(find(root(gift), "+120"));
        // One offerwall completion is credited as 120 and listed under special offers; the wall
        // resets the unseen totals once it shows them.
        assertNotNull(find(root(gift), "Special offers"));
        assertEquals(0, QuickCashManager.getNewPoints());
    }

    /** A PayPal exchange checks the email, answers success, prefills the email next time, and a refusal is short of coins. */
    @Test
    public void paypalExchange() throws Exception {
        openGame();
        // Each trialpay completion gives 300, so 100 + 3 × 300 = 1000 pays exactly for the $1
        // card.
        credit("trialpay", 3);
        WallMainActivity wall = openWall();
        cards(wall).get(0).performClick();
        Dialog prompt = waitForDialog("Redeem Gift Card");
        List<EditText> inputs = editTexts(root(prompt));
        inputs.get(0).setText("me@example.com");
        inputs.get(1).setText("other@example.com");
        find(root(prompt), "Confirm").performClick();
        // The two emails differ, so the prompt refuses before any request.
        assertEquals("Email address entered is incorrect.", ShadowToast.getTextOfLatestToast());
        inputs.get(1).setText("me@example.com");
        find(root(prompt), "Confirm").performClick();
        assertNotNull(find(root(waitForDialog("Success!")), "$1 Paypal cash"));
        // 1000 − 1000 leaves 0.
        waitFor(() -> coinsText(wall).getText().toString().equals("0"));

        credit("trialpay", 3);
        credit("aarki", 1);
        // The no-op callback is enough; the wait checks the balance the load stores: 900 + 120 =
        // 1020.
        QuickCashManager.loadOffers((ok, result) -> { });
        waitFor(() -> QuickCashManager.getPoints() == 1020);
        cards(wall).get(0).performClick();
        prompt = waitForDialog("Redeem Gift Card");
        assertEquals("me@example.com", editTexts(root(prompt)).get(0).getText().toString());
        // Spends 300 on recharge card 11 behind the open prompt, so Confirm then sees 720 against
        // the card's 1000 and shows a shortfall of 280.
        QuickCashManager.exchangeForCash("9876543210", 11, "Airtel", (ok, result) -> { });
        waitFor(() -> QuickCashManager.getPoints() == 720);
        find(root(prompt), "Confirm").performClick();
        assertNotNull(find(root(waitForDialog("Keep It Up!")), "280"));
    }

    /** A recharge asks for the number (prefilled next time) and an operator, then exchanges. */
    @Test
    public void mobileRecharge() throws Exception {
        openGame();
        credit("trialpay", 1);
        WallMainActivity wall = openWall();
        // Index 3 is the first recharge card, after the three PayPal cards.
        cards(wall).get(3).performClick();
        Dialog dialog = waitForDialog("Recharge mobile with Coins");
        assertTrue(dialog instanceof PhoneDialog);
        assertEquals(4, find(root(dialog), Spinner.class).getCount());
        EditText number = editTexts(root(dialog)).get(0);
        // Three digits fail the ten-digit phone check.
        number.setText("123");
        find(root(dialog), "Confirm").performClick();
        assertEquals("Phone number entered is incorrect.", ShadowToast.getTextOfLatestToast());
        number.setText("9876543210");
        find(root(dialog), "Confirm").performClick();
        assertNotNull(find(root(waitForDialog("Success!")), "mobile recharge"));
        // 100 + 300 − 300 leaves 100; one more credit then gives 400.
        waitFor(() -> coinsText(wall).getText().toString().equals("100"));
        credit("trialpay", 1);
        QuickCashManager.loadOffers((ok, result) -> { });
        waitFor(() -> QuickCashManager.getPoints() == 400);
        cards(wall).get(3).performClick();
        assertEquals("9876543210", editTexts(root(waitForDialog("Recharge mobile with Coins"))).get(0).getText().toString());
    }

    /** A card dearer than the balance gives "Keep It Up!" with the shortfall. */
    @Test
    public void dearCardShowsShortfall() throws Exception {
        WallMainActivity wall = openWall();
        cards(wall).get(0).performClick();
        Dialog prompt = waitForDialog("Keep It Up!");
        // A balance of 100 against the $1 card's 1000 is 900 short.
        assertNotNull(find(root(prompt), "short of ^^^ 900 to exchange for $1"));
    }

    /** Feedback is sent; a bad email or an empty message gives a toast; a refusal says "Send failed". */
    @Test
    public void feedback() throws Exception {
        WallMainActivity wall = openWall();
        wall.findViewById(204).performClick();
        Dialog dialog = waitForDialog("Feedback");
        assertTrue(dialog instanceof FeedbackDialog);
        List<EditText> inputs = editTexts(root(dialog));
        inputs.get(0).setText("not-an-email");
        find(root(dialog), "Confirm").performClick();
        assertEquals("Email address entered is incorrect.", ShadowToast.getTextOfLatestToast());
        inputs.get(0).setText("me@example.com");
        find(root(dialog), "Confirm").performClick();
        assertEquals("To submit your feedback please add your message", ShadowToast.getTextOfLatestToast());
        inputs.get(1).setText("Great game");
        find(root(dialog), "Confirm").performClick();
        waitFor(() -> "Send successful".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the same valid feedback reaches the callback as a failure.
        server.stop();
        wall.findViewById(204).performClick();
        dialog = waitForDialog("Feedback");
        inputs = editTexts(root(dialog));
        inputs.get(0).setText("me@example.com");
        inputs.get(1).setText("Great game");
        find(root(dialog), "Confirm").performClick();
        waitFor(() -> "Send failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tabs switch pages and the close button ends the wall. */
    @Test
    public void tabsSwitchAndCloseEnds() throws Exception {
        WallMainActivity wall = openWall();
        assertTrue(wall.tasksTab.isSelected());
        wall.redeemTab.performClick();
        assertTrue(wall.redeemTab.isSelected());
        assertFalse(wall.tasksTab.isSelected());
        wall.tasksTab.performClick();
        assertTrue(wall.tasksTab.isSelected());
        // The close button finishes the activity instead of leaving it in the background.
        wall.findViewById(208).performClick();
        assertTrue(wall.isFinishing());
    }

    /** An app offer's icon loads from its image URL, and shows from the cache on a wall reopened offline. */
    @Test
    public void offerIconLoadsFromUrlThenFromCache() throws Exception {
        WallMainActivity wall = openWall();
        ListView list = offers(wall);
        // Position 6 is the last of the seven offers, an app offer with an image URL.
        UrlImageView icon = find(list.getAdapter().getView(6, null, list), UrlImageView.class);
        waitFor(() -> icon.getDrawable() != null);
        wallController.destroy();
        server.stop();
        // The wall is rebuilt directly, not through openWall, which would clear the loaded offers
        // and then wait for a load that cannot succeed offline.
        Intent intent = shadowOf(openGame()).getNextStartedActivity();
        wallController = Robolectric.buildActivity(WallMainActivity.class, intent).setup();
        ListView reopened = offers(wallController.get());
        UrlImageView cached = find(reopened.getAdapter().getView(6, null, reopened), UrlImageView.class);
        waitFor(() -> cached.getDrawable() != null);
    }

    /** The request queue runs each request once and goes on after a failure and after a success. */
    @Test
    public void queueGoesOnAfterFailureAndSuccess() throws Exception {
        openGame();
        // Each slot gains 1 on completion and loses 1 on cancellation, so 1 means heard once and
        // -1 means failed once.
        final int[] heard = new int[3];
        HttpRequest failing = new HttpRequest("http://localhost:8787/nothing-here");
        HttpRequest first = new HttpRequest("http://localhost:8787/images/app.png");
        // Same URL but a separate object, so the queue must run it as a request of its own.
        HttpRequest second = new HttpRequest("http://localhost:8787/images/app.png");
        failing.setListener(listener(heard, 0));
        first.setListener(listener(heard, 1));
        second.setListener(listener(heard, 2));
        QuickCashManager.getRequestQueue().add(failing);
        QuickCashManager.getRequestQueue().add(first);
        QuickCashManager.getRequestQueue().add(second);
        waitFor(() -> heard[2] == 1);
        // The pause gives any duplicate callback time to push a count to 2 before the checks.
        Thread.sleep(200);
        assertEquals(-1, heard[0]);
        assertEquals(1, heard[1]);
        assertEquals(1, heard[2]);
    }

    private static HttpRequest.Listener listener(final int[] heard, final int index) {
        return new HttpRequest.Listener() {
            @Override
            public void onComplete(HttpRequest request) {
                heard[index]++;
            }

            @Override
            public void onCancelled() {
                heard[index]--;
            }
        };
    }

    private ObririoActivity openGame() {
        // setup runs the game activity through create, start and resume before QuickCashAD is
        // used.
        ObririoActivity game = Robolectric.buildActivity(ObririoActivity.class).setup().get();
        QuickCashAD.init();
        QuickCashAD.show();
        // Idling runs the work QuickCashAD posted, so the wall's start intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    private WallMainActivity openWall() throws Exception {
        Intent intent = shadowOf(openGame()).getNextStartedActivity();
        assertEquals(WallMainActivity.class.getName(), intent.getComponent().getClassName());
        // Clearing the lists makes the wait below pass only once this wall's own load has filled
        // them.
        QuickCashManager.getOffers().clear();
        QuickCashManager.getPaypalRequests().clear();
        QuickCashManager.resetNewPoints();
        wallController = Robolectric.buildActivity(WallMainActivity.class, intent).setup();
        WallMainActivity wall = wallController.get();
        waitFor(() -> offers(wall).getAdapter().getCount() > 0 && cards(wall).size() > 0);
        return wall;
    }

    /** Completes an offer of a third-party offerwall on the server, times times. */
    private static void credit(String wall, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            get("wall/" + wall + "/complete?device=" + device() + "&offer=0");
        }
    }

    /**
     * Reads the id under the same key the manager's constructor stores it.
     */
    private static String device() {
        return QuickCashManager.getCoreInstance().preferences.getString("device_id", null);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://localhost:8787/" + path).openStream()) {
            // The "\\A" delimiter makes the whole body one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static TextView coinsText(WallMainActivity wall) {
        // The balance text is the second child of the parent of view 203.
        return (TextView) ((ViewGroup) wall.findViewById(203).getParent()).getChildAt(1);
    }

    private static ListView offers(WallMainActivity wall) {
        return ((OfferWallFragment) wall.fragments.get(0)).getListView();
    }

    private static List<HeaderView> cards(WallMainActivity wall) {
        List<HeaderView> cards = new ArrayList<>();
        // Card views are collected from the redeem fragment in tree order, which matches the order
        // of the server's card lists.
        collect(((CashListFragment) wall.fragments.get(1)).getView(), HeaderView.class, cards);
        return cards;
    }

    private static void tapOffer(WallMainActivity wall, String type) {
        ListView list = offers(wall);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.equals(((OfferItem) adapter.getItem(i)).type)) {
                View row = adapter.getView(i, null, list);
                // A synthetic touch down and up drive the row's own touch handling; idling then
                // shows any dialog it posted.
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when the loaded offers hold no offer of that type.
        throw new AssertionError("no offer of type " + type);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s and fails with "timed out" after that.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling each round runs UI work posted from the worker thread, such as changed and
            // the callbacks' dialogs.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The latest dialog, once it shows the text. */
    private static Dialog waitForDialog(String text) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(root(ShadowDialog.getLatestDialog()), text) != null);
        // The returned dialog is the latest one, which the wait has just checked for the text.
        return ShadowDialog.getLatestDialog();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static List<EditText> editTexts(View root) {
        List<EditText> found = new ArrayList<>();
        collect(root, EditText.class, found);
        return found;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // The first match in depth-first order from the root, or null.
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The root itself counts, and children are visited in child order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** A shown text view whose text contains the given text. */
    private static TextView find(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            // Matching by contains lets part of a label match, e.g. "remind me again"; views that
            // are not shown are skipped.
            if (view.isShown() && view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }
}
