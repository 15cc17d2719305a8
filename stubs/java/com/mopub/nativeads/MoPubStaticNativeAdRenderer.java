/*
 * Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (see MoPubNative): draws a native ad
 * into the views a ViewBinder names.
 */
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
