/*
 * Stand-in for Google Play services' activity recognition client. Play services does not run here
 * (README): the PendingIntents an app registers are kept per application, and the "device" part,
 * deliver(context, activities...), sends each of that application's registered PendingIntents with
 * the detected activities as the result (ActivityRecognitionResult.extractResult reads them back).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityRecognitionClient {
    private static final Map<Context, List<PendingIntent>> _registered = new WeakHashMap<>();
    private final Context _context;

    public ActivityRecognitionClient(Context context) {
        _context = context.getApplicationContext();
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        List<PendingIntent> intents = _registered.get(_context);
        if (intents == null)
            _registered.put(_context, intents = new ArrayList<>());
        intents.remove(callbackIntent);
        intents.add(callbackIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        List<PendingIntent> intents = _registered.get(_context);
        if (intents != null)
            intents.remove(callbackIntent);
        return Tasks.forResult(null);
    }

    /** The device detected these activities: every PendingIntent the application registered gets them. */
    public static void deliver(Context context, DetectedActivity... activities) throws PendingIntent.CanceledException {
        int[] types = new int[activities.length];
        int[] confidences = new int[activities.length];
        for (int i = 0; i < activities.length; i++) {
            types[i] = activities[i].getType();
            confidences[i] = activities[i].getConfidence();
        }
        Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_TYPES, types).putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCES, confidences);
        List<PendingIntent> intents = _registered.get(context.getApplicationContext());
        if (intents != null)
            for (PendingIntent intent : new ArrayList<>(intents))
                intent.send(context, 0, result);
    }
}
