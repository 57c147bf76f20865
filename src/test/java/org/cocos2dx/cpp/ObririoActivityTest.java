/*
 * Robolectric tests that fully start ObririoActivity and then check three things: the views and
 * orientation it sets up, the static bridges it fills, and how the billing helper and Play Games
 * client follow its result and lifecycle calls. Each test builds a fresh activity. The second test
 * clears the log first, so its index-based log checks see only its own entries.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.util.Gamer;
import org.cocos2dx.util.Service;
import org.cocos2dx.util.google.GooglePlayService;
import org.cocos2dx.util.google.IabUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObririoActivityTest {

    /** The README's start: prints the views the started game shows. */
    @Test
    public void startsWithEngineViewAndBridges() {
        // setup() drives create, start, postCreate, resume and visible, so everything below sees a
        // fully started activity.
        ActivityController<ObririoActivity> controller = Robolectric.buildActivity(ObririoActivity.class).setup();
        ObririoActivity activity = controller.get();
        // Runs work posted to the main looper during start, so views added by posted tasks exist
        // before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");

        // The content view's first child is the game's frame, and that frame's first child must be
        // the engine's GL surface.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("0.0.0.0", ObririoActivity.getLocalIpAddress());
        assertEquals("Mopub", Service.getRegService());
        assertSame(activity, Gamer.get().activity);
    }

    /** G18 (and G2's results): billing helper set up at start, handed results it leaves unhandled, disposed on destroy. */
    @Test
    public void billingHelperGetsResultsAndIsDisposed() {
        ShadowLog.clear();
        ActivityController<ObririoActivity> controller = Robolectric.buildActivity(ObririoActivity.class).setup();
        assertNotNull(IabUtil.get().getIabHelper());
        // Stopping must disconnect the API client, and the result with request code 9001 must
        // reconnect it.
        controller.pause().stop();
        assertFalse(GooglePlayService.get().getApiClient().isConnected());
        controller.get().onActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(GooglePlayService.get().getApiClient().isConnected());
        controller.destroy();
        // The order is fixed: the unhandled result's message comes first and the dispose message
        // from destroy second. This holds only because the log was cleared before setup.
        assertEquals("not a purchase result: 9001", ShadowLog.getLogsForTag("IabHelper").get(0).msg);
        assertEquals("disposed", ShadowLog.getLogsForTag("IabHelper").get(1).msg);
    }

    /**
     * Prints one line per view and indents each level by two more spaces. Any view that isn't
     * VISIBLE is marked hidden, and recursion reaches every descendant.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
