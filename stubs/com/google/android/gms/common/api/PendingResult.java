// Stands in for Play services' PendingResult; the stand-in's calls finish at once, so the result is
// already known when it is handed out.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
