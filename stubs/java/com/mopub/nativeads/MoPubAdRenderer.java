/*
 * Stand-in for the MoPub SDK's MoPubAdRenderer (see MoPubNative): draws a loaded native ad.
 */
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
