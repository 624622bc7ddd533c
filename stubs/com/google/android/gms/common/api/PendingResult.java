/*
 * Stand-in for Google Play services' PendingResult. The in-process Wearable stand-in has its
 * answer at once, so setResultCallback calls back before it returns.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
