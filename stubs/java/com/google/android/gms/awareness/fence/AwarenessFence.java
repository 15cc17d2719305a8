/*
 * Stand-in for Google Play services' AwarenessFence: a condition on what the device detects.
 * isTrueFor is the stand-in's own: the fence client stand-in asks it for the activity the device
 * detects now.
 */
package com.google.android.gms.awareness.fence;

public abstract class AwarenessFence {
    public abstract boolean isTrueFor(int detectedActivityType);
}
