/*
 * Stand-in for the Google Mobile Ads (AdMob) SDK's AdSize (see AdView).
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
