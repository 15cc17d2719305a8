/*
 * Stand-in for the Facebook Audience Network SDK's NativeAdView template. The stand-in NativeAd
 * never loads, and the SDK renders only a loaded ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {HEIGHT_100, HEIGHT_300}

    public static View render(Context context, NativeAd nativeAd, Type type) {
        throw new IllegalStateException("Native ad is not loaded");
    }
}
