/*
 * Wraps the Awareness fence API as a process-wide singleton that reports driving to registered
 * listeners. init() must run first: it builds and connects a Google API client, and get() throws
 * until then. start() registers one fence under DRIVING_FENCE_KEY that is true while the detected
 * activity is in a vehicle, with a broadcast PendingIntent aimed at AwareBroadcast. stop() removes
 * that fence by the same key. The receiver then calls setAsDrivingMode on the current instance,
 * which passes the state to every listener in the order they were added.
 */
package mobi.ixlarel.library.motion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.utils.Utils;

/**
 * Awareness API Wrapper
 */
public class Aware {

    /**
     * Shared with AwareBroadcast, which ignores fence updates under any other key; stop() also
     * relies on it to find the fence that start() added.
     */
    public static final String DRIVING_FENCE_KEY = "DRIVING_FENCE_KEY";
    private static Aware _instance;
    public interface  OnAwareListener {
        void onDriving(boolean isDriving);
    }
    /**
     * Holds each listener at most once, compared by equals(); setAsDrivingMode walks it in
     * insertion order.
     */
    private List<OnAwareListener> _awareListeners = new ArrayList<>();
    private Context _context;
    private GoogleApiClient _googleApiClient;
    private PendingIntent _pendingIntent;

    private Aware(Context context) {
        _context = context;

        _googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Awareness.API)
                .build();
        _googleApiClient.connect();
    }
    public void addAwareListener(OnAwareListener listener) {
        if(!_awareListeners.contains(listener)) {
            _awareListeners.add(listener);
        }
    }
    public void removeAwareListener(OnAwareListener listener) {
        if(_awareListeners.contains(listener)) {
            _awareListeners.remove(listener);
        }
    }
    /**
     * Each call replaces the instance, whose client is disconnected, and listeners added to the
     * previous instance are not carried over.
     */
    public static void init(Context context) {
        if (_instance != null)
            _instance._googleApiClient.disconnect();
        _instance = new Aware(context);
    }
    /**
     * AwareBroadcast calls this on every fence update, so init() must have run in the receiving
     * process or the broadcast throws.
     */
    public static Aware get() {
        if(_instance != null) {
            return _instance;
        }
        throw new RuntimeException("Aware must be initialized.");
    }
    public void start() {
        FenceClient fenceClient = Awareness.getFenceClient(_context);
        // Request code 0 with flags 0 returns the existing PendingIntent when one with an equal
        // intent already exists, so repeated start() calls target the same broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, new Intent(_context, AwareBroadcast.class), 0);
        AwarenessFence drivingFence = DetectedActivityFence.during(DetectedActivityFence.IN_VEHICLE);

        // Awareness replaces a fence added under a key already in use, so calling start() twice
        // leaves a single driving fence.
        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                .addFence(DRIVING_FENCE_KEY, drivingFence, pendingIntent)
                .build();
        fenceClient.updateFences(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Utils.log(_context, "Fence successfully registered.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Utils.log(_context, "Fence could not be registered: " + e);
                    }
                });
    }
    public void stop() {
        FenceClient fenceClient = Awareness.getFenceClient(_context);

        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                .removeFence(DRIVING_FENCE_KEY)
                .build();
        fenceClient.updateFences(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Utils.log(_context, "Fence has been removed.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Utils.log(_context, "Fence could not be removed: " + e);
                    }
                });
    }
    /**
     * Listeners run synchronously on the caller's thread. One that adds or removes listeners
     * inside onDriving would make this for-each over the ArrayList throw
     * ConcurrentModificationException.
     */
    public void setAsDrivingMode(boolean isDriving) {
        for(OnAwareListener l: _awareListeners) {
            l.onDriving(isDriving);
        }
    }
}
