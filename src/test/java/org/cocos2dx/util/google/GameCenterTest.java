/*
 * Robolectric tests for GameCenter's Play Games bridge: leaderboards, score submits, achievements
 * and exit. start() clears the log, starts ObririoActivity and drains the main looper. It then
 * calls initData with two leaderboard ids and two achievement ids split on commas, so indices 0
 * and 1 are valid and 5 is out of range. Lua answers are read from the bridge's tag as
 * call/release pairs, and stopping the activity disconnects the client, which turns answers from
 * "success" to "fail".
 */
package org.cocos2dx.util.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.cpp.ObririoActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    /** Leaderboard screens open for result; an index past the ids does nothing. */
    @Test
    public void leaderboardScreensOpen() {
        ObririoActivity activity = start().get();
        // Index 1 maps to "lb1". Index 5 is past the two ids, so only one intent may be started.
        GameCenter.openLeaderboardUI(1);
        GameCenter.openLeaderboardUI(5);
        shadowOf(getMainLooper()).idle();
        IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameCenter.REQUEST_LEADERBOARD, one.requestCode);
        assertEquals("lb1", one.intent.getStringExtra("leaderboardId"));
        // The second poll returns null, which shows that index 5 started nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        GameCenter.openLeaderboardListUI();
        shadowOf(getMainLooper()).idle();
        // The list screen reuses REQUEST_LEADERBOARD as its request code.
        assertEquals(GameCenter.REQUEST_LEADERBOARD, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** Each score answers its own Lua function, "success" while connected, "fail" after stop; a bad index is ignored. */
    @Test
    public void submitScoreAnswersLua() {
        ActivityController<ObririoActivity> controller = start();
        GameCenter.submitScoreToLeaderboard(0, 100, 8);
        // Two submits to the same leaderboard with function ids 8 and 9 must give two separate
        // call/release pairs.
        GameCenter.submitScoreToLeaderboard(0, 100, 9);
        shadowOf(getMainLooper()).idle();
        controller.pause().stop();
        GameCenter.submitScoreToLeaderboard(0, 100, 9);
        // After stop, the valid index answers "fail" to function 9, while index 5 adds nothing to
        // the log.
        GameCenter.submitScoreToLeaderboard(5, 100, 9);
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("call 8 success", "release 8", "call 9 success", "release 9", "call 9 fail", "release 9"), luaLog());
    }

    /** The achievements screen opens for result; an unlock answers "success", "fail" when not connected. */
    @Test
    public void achievementsOpenAndUnlock() {
        ActivityController<ObririoActivity> controller = start();
        GameCenter.showAchievements();
        GameCenter.unlockAchievement(1, 4);
        shadowOf(getMainLooper()).idle();
        // Stopping disconnects the client, so unlocking the same achievement a second time answers
        // "fail".
        controller.pause().stop();
        GameCenter.unlockAchievement(1, 4);
        shadowOf(getMainLooper()).idle();

        // The achievements intent started before the stop is still queued on the shadow and is
        // read only now.
        assertEquals(GameCenter.REQUEST_ACHIEVEMENTS, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
        assertEquals(Arrays.asList("call 4 success", "release 4", "call 4 fail", "release 4"), luaLog());
    }

    /** Play Games is supported; exitGame's intent ends the activity, and only that one. */
    @Test
    public void exitGameEndsActivity() {
        ActivityController<ObririoActivity> controller = start();
        assertTrue(GameCenter.isGPGSupported());
        GameCenter.exitGame();
        Intent exit = shadowOf(controller.get()).getNextStartedActivity();
        // exitGame starts the activity's own class. Delivering that intent back through newIntent
        // must finish the activity.
        assertEquals(ObririoActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(controller.newIntent(exit).get().isFinishing());

        ActivityController<ObririoActivity> next = start();
        // A fresh activity given a plain intent to the same class must keep running, so finishing
        // depends on the exit intent's contents, not on its target.
        assertFalse(next.newIntent(new Intent(next.get(), ObririoActivity.class)).get().isFinishing());
    }

    private static ActivityController<ObririoActivity> start() {
        ShadowLog.clear();
        ActivityController<ObririoActivity> controller = Robolectric.buildActivity(ObririoActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // Runs after setup, so the ids are set on a started game; the third argument is the
        // separator used to split both lists.
        GameCenter.initData("lb0,lb1", "a0,a1", ",");
        return controller;
    }

    /**
     * Collects the message text for the bridge's tag in the order it was logged.
     */
    private static List<String> luaLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
