/*
 * Stand-in for the Facebook Audience Network SDK's NativeAd. No ad network is reached here:
 * every request ends with AdError.NO_FILL, on the main thread as the SDK's callbacks come, so a
 * NativeAd is never loaded.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private AdListener _listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    @Override
    public void destroy() {
        _handler.removeCallbacksAndMessages(null);
    }
}
