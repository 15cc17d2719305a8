/*
 * Stand-in for Google Play services' DetectedActivityFence: a fence that is true while the device
 * detects one of the given activities.
 */
package com.google.android.gms.awareness.fence;

public final class DetectedActivityFence {
    public static final int IN_VEHICLE = 0;
    public static final int STILL = 3;

    public static AwarenessFence during(final int... activityTypes) {
        return new AwarenessFence() {
            @Override
            public boolean isTrueFor(int detectedActivityType) {
                for (int type : activityTypes)
                    if (type == detectedActivityType)
                        return true;
                return false;
            }
        };
    }
}
