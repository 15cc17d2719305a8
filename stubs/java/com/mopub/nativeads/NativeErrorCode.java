/*
 * Stand-in for the MoPub SDK's NativeErrorCode (see MoPubNative).
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
