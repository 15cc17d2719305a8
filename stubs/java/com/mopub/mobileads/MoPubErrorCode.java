/*
 * Stand-in for the MoPub SDK's MoPubErrorCode (see MoPubView).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
