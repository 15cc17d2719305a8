package mobi.ixlarel.library.motion;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Receives the activity recognition results requested by Motion.start() and hands them to Motion
 * on the service's worker thread.
 */
public class MotionIntentService extends IntentService {

    public MotionIntentService() {
        super("MotionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // extractResult returns null for an intent without a result.
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result != null)
            Motion.get().onActivitiesAvailable(result.getProbableActivities());
    }
}
