/*
 * Stand-in for the MoPub SDK's native ad loader. No ad network is reached here: every request
 * ends with NativeErrorCode.NETWORK_NO_FILL, on the main thread as the SDK's callbacks come.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final MoPubNativeNetworkListener _listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        _listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void makeRequest() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public void destroy() {
        _handler.removeCallbacksAndMessages(null);
    }
}
