/*
 * Stand-in for the Facebook Audience Network SDK's banner AdView. No ad network is reached here:
 * every request ends with AdError.NO_FILL, on the main thread as the SDK's callbacks come.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private AdListener _listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    @Override
    public void destroy() {
        _handler.removeCallbacksAndMessages(null);
    }
}
