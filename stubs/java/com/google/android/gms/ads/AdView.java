/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK's AdView. No ad network is reached here: every
 * request ends with AdRequest.ERROR_CODE_NO_FILL, on the main thread as the SDK's callbacks come.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private AdListener _listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void destroy() {
        _handler.removeCallbacksAndMessages(null);
    }
}
