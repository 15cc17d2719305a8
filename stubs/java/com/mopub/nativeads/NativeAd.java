/*
 * Stand-in for the MoPub SDK's loaded native ad (see MoPubNative). The stand-in loader never
 * fills, so no NativeAd is ever made.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private NativeAd() {
    }

    public View createAdView(Context context, ViewGroup parent) {
        throw new IllegalStateException("No native ad");
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
