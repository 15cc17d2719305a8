/*
 * Stand-in for Google Play services' ActivityRecognitionResult: the activities that
 * ActivityRecognitionClient.deliver put into the intent sent through a registered PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult {
    static final String EXTRA_TYPES = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPES";
    static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCES";

    private final List<DetectedActivity> _activities;

    private ActivityRecognitionResult(List<DetectedActivity> activities) {
        _activities = activities;
    }

    /** Null when the intent carries no result. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        if (types == null || confidences == null)
            return null;
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < types.length; i++)
            activities.add(new DetectedActivity(types[i], confidences[i]));
        return new ActivityRecognitionResult(activities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return _activities;
    }
}
