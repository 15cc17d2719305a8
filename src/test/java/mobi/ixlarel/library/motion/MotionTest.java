/*
 * Tests Motion's driving detection. Each test initialises the Motion singleton, registers a
 * listener that records every onDriving value in _driving, and starts it with 10000. detect
 * simulates activity recognition delivering IN_VEHICLE at a given confidence, then runs the
 * started MotionIntentService by hand and idles the main looper. The tests cover how many
 * confident results report driving, a not-driving report after a low-confidence timeout, that
 * timeout being cancelled or replaced, and the repeating job.
 */
package mobi.ixlarel.library.motion;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {
    private Application _app;
    /**
     * The listener appends every callback, so the list shows both the order of reports and any
     * repeats.
     */
    private final List<Boolean> _driving = new ArrayList<>();

    @Before
    public void startMotion() {
        _app = RuntimeEnvironment.getApplication();
        Motion.init(_app);
        Motion.get().addMotionListener(new Motion.OnMotionListener() {
            @Override
            public void onDriving(boolean isDriving) {
                _driving.add(isDriving);
            }
        });
        Motion.get().start(10000);
    }

    /** The device detects driving with this confidence; the system runs the service it starts. */
    private void detect(int confidence) throws Exception {
        ActivityRecognitionClient.deliver(_app, new DetectedActivity(DetectedActivity.IN_VEHICLE, confidence));
        // Robolectric only records a started service's intent, so the test builds
        // MotionIntentService itself and hands it that intent.
        Intent intent = shadowOf(_app).getNextStartedService();
        Robolectric.buildService(MotionIntentService.class, intent).create().get().onHandleIntent(intent);
        // Runs callbacks the service posted to the main looper without advancing the clock.
        shadowOf(getMainLooper()).idle();
    }

    private void drive() throws Exception {
        // DEFAULT_SENSITIVITY confident results are not enough to report; one more reports driving
        // once, e.g. with a sensitivity of 3 the fourth 90% result fires true.
        for (int i = 0; i < Motion.DEFAULT_SENSITIVITY; i++)
            detect(90);
        assertEquals(0, _driving.size());
        detect(90);
        assertEquals(Arrays.asList(true), _driving);
    }

    @Test
    public void lowConfidenceReportsNotDrivingAfterTheTimeout() throws Exception {
        drive();
        detect(10);
        // No report after 4 minutes but false by 5, so the low-confidence timeout lies between 4
        // and 5 minutes of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(1, _driving.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(Arrays.asList(true, false), _driving);
    }

    @Test
    public void confidentResultCancelsThePendingTimeout() throws Exception {
        drive();
        detect(10);
        detect(50);
        // The confident result after the low ones must cancel the pending timeout, so 10 minutes
        // pass with no false.
        detect(90);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Arrays.asList(true), _driving);
    }

    @Test
    public void forcedModesReplaceAPendingTimeout() throws Exception {
        drive();
        detect(10);
        // Forcing driving reports true again even while already driving, and the earlier
        // low-confidence timeout never fires.
        Motion.get().setAsDrivingMode();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Arrays.asList(true, true), _driving);

        detect(90);
        detect(10);
        // The low result just before queued a timeout; forcing non-driving reports false at once
        // and replaces it, then DEFAULT_SENSITIVITY+1 confident results report driving, and 10
        // more minutes add nothing.
        Motion.get().setAsNonDrivingMode();
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i <= Motion.DEFAULT_SENSITIVITY; i++)
            detect(90);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Arrays.asList(true, true, false, true), _driving);
    }

    @Test
    public void eachJobRunSchedulesTheNextUntilCancelled() {
        JobScheduler scheduler = (JobScheduler) _app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // One job run schedules exactly one follow-up with a 5-minute minimum latency, persisted
        // so it survives a reboot.
        Robolectric.buildService(MotionJobService.class).create().get().onStartJob(null);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(5 * 60 * 1000, scheduler.getAllPendingJobs().get(0).getMinLatencyMillis());
        assertTrue(scheduler.getAllPendingJobs().get(0).isPersisted());

        // Cancelling leaves no pending job.
        MotionJobService.cancelJob(_app);
        assertEquals(0, scheduler.getAllPendingJobs().size());
    }
}
