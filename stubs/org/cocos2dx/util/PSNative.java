// Stand-in for the engine's native-UI helper (shipped with the engine, not with this project).
package org.cocos2dx.util;

import android.content.Context;

public class PSNative {
    static Context context;

    public static void init(Context context) {
        PSNative.context = context;
    }
}
