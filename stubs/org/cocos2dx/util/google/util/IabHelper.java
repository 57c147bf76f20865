// Stand-in for Google's in-app billing helper: no purchase flow runs here and nothing is ever
// paid, so no activity result is a purchase result.
package org.cocos2dx.util.google.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    private static final String TAG = "IabHelper";
    private boolean debugLog = false;

    public IabHelper(Context context) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (debugLog) Log.d(TAG, "not a purchase result: " + requestCode);
        return false;
    }

    public void dispose() {
        if (debugLog) Log.d(TAG, "disposed");
    }
}
