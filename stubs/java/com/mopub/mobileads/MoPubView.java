/*
 * Stand-in for the MoPub SDK's banner view. No ad network is reached here: every request ends
 * with MoPubErrorCode.NO_FILL, on the main thread as the SDK's callbacks come.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private BannerAdListener _listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        _handler.removeCallbacksAndMessages(null);
    }
}
