// Stand-in for a Google Play services result that arrives later, through a callback.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<R> callback);
}
