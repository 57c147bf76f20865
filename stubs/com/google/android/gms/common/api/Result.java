// Stand-in for the result of a Google Play services call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
