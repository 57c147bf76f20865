/*
 * Robolectric tests for Gamer's static helpers: sharing, dialogs, opening a URL and device facts.
 * Each test calls start() first, which fully starts ObririoActivity and drains the main looper.
 * Started intents are read back from the activity's shadow, and dialogs from ShadowAlertDialog
 * after the looper is drained again.
 */
package org.cocos2dx.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.cocos2dx.cpp.ObririoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GamerTest {

    /** A saved image is shared as image/jpeg with a stream; a missing one falls back to text. */
    @Test
    public void shareTextAndImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ObririoActivity activity = start();
        // Writes a three-byte file into the app's private files directory (mode 0 is
        // MODE_PRIVATE), under the name later passed to shareTextAndImage.
        FileOutputStream out = activity.openFileOutput("shot.jpg", 0);
        out.write(new byte[] {1, 2, 3});
        out.close();

        Gamer.shareTextAndImage("subject", "text", "shot.jpg");
        // The started intent wraps the real share intent, which is read from its EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // A name with no saved file gives a text-only share: plain text type and no stream.
        Gamer.shareTextAndImage("subject", "text", "missing.jpg");
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The close flag of showDialog makes the dialog cancelable with a "取消" button, or neither. */
    @Test
    public void showDialog() {
        start();
        // With the close flag set, the dialog must be cancelable and show a negative button with
        // the given label.
        Gamer.showDialog("title", "message", true);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        Gamer.showDialog("title", "message", false);
        shadowOf(getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // With the flag false, the negative button view still exists but is GONE, so getButton is
        // not null here.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** openUrl views the URL. */
    @Test
    public void openUrl() {
        ObririoActivity activity = start();
        Gamer.openUrl("https://example.com/page");
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data must equal the parsed URL exactly, path included.
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
    }

    /** Device facts: serial, Wi-Fi address, SD card path only when mounted, Play services. */
    @Test
    public void deviceFacts() {
        start();
        // The serial and Wi-Fi address asserted here are the values the test runtime reports for
        // an emulated device.
        assertEquals("unknown", Gamer.getUUID());
        assertEquals("0.0.0.0", Gamer.getLocalIpAddress());
        // Storage starts unmounted here, so the path is null. Once storage is marked mounted, the
        // path must equal the external storage directory.
        assertNull(Gamer.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Gamer.getSDCardPath());
        assertTrue(Gamer.hasGms());
    }

    private static ObririoActivity start() {
        ObririoActivity activity = Robolectric.buildActivity(ObririoActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
