/*
 * Stand-in for Google Play services' DetectedActivity: one activity type with the confidence
 * (0-100) that the device is doing it.
 */
package com.google.android.gms.location;

public class DetectedActivity {
    public static final int IN_VEHICLE = 0;

    private final int _type;
    private final int _confidence;

    public DetectedActivity(int activityType, int confidence) {
        _type = activityType;
        _confidence = confidence;
    }

    public int getType() {
        return _type;
    }

    public int getConfidence() {
        return _confidence;
    }
}
