// Stand-in for the InMobi SDK (initializer): nothing to set up here, the stand-in ads need no account.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {
    private InMobi() {}

    public static void initialize(Context context, String appId) {}
}
