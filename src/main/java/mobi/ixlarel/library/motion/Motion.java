/*
 * Detects driving from activity-recognition results and reports each change to listeners through a
 * debounced state machine. init() creates the singleton, and get() throws before it has run.
 * start() requests updates at the given interval, delivered to MotionIntentService, and records
 * the outcome in default shared preferences, so isStarted() survives restarts. In
 * onActivitiesAvailable, a run of confident in-vehicle readings turns driving on, and a very low
 * in-vehicle confidence arms a five-minute timer whose runnable turns it off. setAsDrivingMode and
 * setAsNonDrivingMode force either state using the same counters, handler and runnable.
 */
package mobi.ixlarel.library.motion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class Motion {
    public static int DEFAULT_SENSITIVITY = 3;
    private static Motion _instance;
    private final String PREF_KEY_MOTION_STARTED = "mobi.ixlarel.library.motion.PREF_KEY_MOTION_STARTED";
    private Context _context;
    private ActivityRecognitionClient _activityRecognitionClient;
    private List<OnMotionListener> _motionListeners = new ArrayList<>();
    private int _sensitivity = DEFAULT_SENSITIVITY;
    /**
     * Counts confident in-vehicle readings up to _sensitivity + 1; reaching that value means
     * driving has been reported.
     */
    private int _inDrivingCount = 0;
    /**
     * While this is 1, low readings cannot post a new stop timeout; a confident in-vehicle reading
     * resets it to 0.
     */
    private int _nonDrivingCount = 0;
    private final int drivingTimeoutMillis = 5 * 60 * 1000; // 5 min
    /**
     * Created during construction, so it posts to the looper of the thread that called init(), and
     * the runnable's callbacks run there.
     */
    Handler handler = new Handler();
    /**
     * The same instance is posted and cancelled, since removeCallbacks only drops pending posts of
     * this exact object.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (OnMotionListener l : _motionListeners) {
                l.onDriving(false);
            }
            _inDrivingCount = 0;
        }
    };

    protected Motion(Context context) {
        _context = context;

        _activityRecognitionClient = new ActivityRecognitionClient(_context);
    }

    public void addMotionListener(OnMotionListener listener) {
        if (!_motionListeners.contains(listener)) {
            _motionListeners.add(listener);
        }
    }

    public void removeMotionListener(OnMotionListener listener) {
        if (_motionListeners.contains(listener)) {
            _motionListeners.remove(listener);
        }
    }

    /**
     * Reports driving at once, without waiting for detections. A pending non-driving timeout is
     * cancelled.
     */
    public void setAsDrivingMode() {
        handler.removeCallbacks(runnable);
        _inDrivingCount = _sensitivity + 1; // so next drive detect will not trigger onDriving callback
        for (OnMotionListener l : _motionListeners) {
            l.onDriving(true);
        }
        _nonDrivingCount = 1; // for next non-driving start count
    }

    /**
     * Runs the non-driving callback on the handler thread without the 5 minute delay, in place of
     * a pending one.
     */
    public void setAsNonDrivingMode() {
        _nonDrivingCount = 0; // avoid duplicated call
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    public static void init(Context context) {
        _instance = new Motion(context);
    }

    public static Motion get() {
        if (_instance != null) {
            return _instance;
        }
        throw new RuntimeException("Motion must be initialized");
    }

    public void start(int detectionIntervalMillis) {
        // Success marks the module started; failure marks it stopped, even if an earlier start had
        // succeeded.
        Task<Void> task = _activityRecognitionClient.requestActivityUpdates(detectionIntervalMillis, getPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                setStatus(true);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                setStatus(false);
            }
        });
    }

    public void stop() {
        // Removal matches because getPendingIntent() rebuilds an equal PendingIntent with the same
        // service intent and request code 0. A failed removal leaves the stored flag unchanged.
        Task<Void> task = _activityRecognitionClient.removeActivityUpdates(getPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                setStatus(false);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // do nothing
            }
        });
    }

    /**
     * Reads the flag written by the start and stop task listeners; it is false before any task has
     * completed.
     */
    public boolean isStarted() {
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean(PREF_KEY_MOTION_STARTED, false);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(_context, MotionIntentService.class);
        return PendingIntent.getService(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setStatus(boolean started) {
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean(PREF_KEY_MOTION_STARTED, started).apply();
    }

    public void onActivitiesAvailable(List<DetectedActivity> possibleActivities) {
        // With the default sensitivity 3, four readings above 85 take _inDrivingCount to 1, 2, 3
        // and 4, and only the fourth calls onDriving(true); later readings leave it at 4. A
        // reading below 15 then posts the runnable five minutes ahead and sets _nonDrivingCount to
        // 1, so further low readings post nothing. A reading above 85 cancels the timer and clears
        // that counter. Confidences from 15 to 85 and other activity types change nothing.
        for (DetectedActivity activity : possibleActivities) {
            if (activity.getType() == DetectedActivity.IN_VEHICLE) { // step 1 check is IN_VEHICLE type
                if (activity.getConfidence() > 85) { // step 2 the confidence should > 85%
                    if (_nonDrivingCount > 0) {
                        handler.removeCallbacks(runnable);
                        _nonDrivingCount = 0;
                    }
                    if (_inDrivingCount <= _sensitivity) {
                        _inDrivingCount++;
                        // notify only when the count first passes the sensitivity
                        if (_inDrivingCount > _sensitivity) {
                            _nonDrivingCount = 0;
                            for (OnMotionListener l : _motionListeners) {
                                l.onDriving(true);
                            }
                        }
                    }
                } else if (activity.getConfidence() < 15 && _nonDrivingCount == 0) { // step 3 the confidence should < 15%
                    if (_inDrivingCount > _sensitivity) {
                        handler.postDelayed(runnable, drivingTimeoutMillis);
                        _nonDrivingCount = 1;
                    }
                }
            }
        }
    }

    public interface OnMotionListener {
        void onDriving(boolean isDriving);
    }
}
