// Stand-in for the engine's network helper (shipped with the engine, not with this project).
package org.cocos2dx.util;

import android.content.Context;

public class PSNetwork {
    static Context context;

    public static void init(Context context) {
        PSNetwork.context = context;
    }
}
