/*
 * Stand-in for Google Play services' PendingResult: it holds a result that a stand-in API has
 * already computed and hands it to the callback on the main thread, as Play services does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R _result;

    public PendingResult(R result) {
        _result = result;
    }

    public R await() {
        return _result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(_result);
            }
        });
    }
}
