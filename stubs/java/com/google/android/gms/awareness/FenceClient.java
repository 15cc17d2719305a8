/*
 * Stand-in for Google Play services' Awareness fence client. Play services does not run here
 * (README): the fences an app registers are kept per application, and the "device" part,
 * deliverDetectedActivity(context, activityType), evaluates each of that application's fences for
 * the activity the device now detects and, when a fence's state changes, sends its PendingIntent
 * with the key and new state (FenceState.extract reads them back).
 */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FenceClient {
    private static final Map<Context, Map<String, Registration>> _registered = new WeakHashMap<>();
    private final Context _context;

    FenceClient(Context context) {
        _context = context.getApplicationContext();
    }

    public Task<Void> updateFences(FenceUpdateRequest request) {
        Map<String, Registration> fences = _registered.get(_context);
        if (fences == null)
            _registered.put(_context, fences = new HashMap<>());
        for (String key : request.getRemovedKeys())
            fences.remove(key);
        for (Map.Entry<String, AwarenessFence> fence : request.getAddedFences().entrySet())
            fences.put(fence.getKey(), new Registration(fence.getValue(), request.getPendingIntents().get(fence.getKey())));
        return Tasks.forResult(null);
    }

    /** The device now detects this activity (a DetectedActivityFence activity type). */
    public static void deliverDetectedActivity(Context context, int activityType) throws PendingIntent.CanceledException {
        Map<String, Registration> fences = _registered.get(context.getApplicationContext());
        if (fences == null)
            return;
        for (Map.Entry<String, Registration> entry : new HashMap<>(fences).entrySet()) {
            Registration registration = entry.getValue();
            int state = registration.fence.isTrueFor(activityType) ? FenceState.TRUE : FenceState.FALSE;
            if (state != registration.state) {
                registration.state = state;
                Intent update = new Intent().putExtra(FenceState.EXTRA_FENCE_KEY, entry.getKey()).putExtra(FenceState.EXTRA_CURRENT_STATE, state);
                registration.pendingIntent.send(context, 0, update);
            }
        }
    }

    private static class Registration {
        final AwarenessFence fence;
        final PendingIntent pendingIntent;
        int state = FenceState.UNKNOWN;

        Registration(AwarenessFence fence, PendingIntent pendingIntent) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }
}
