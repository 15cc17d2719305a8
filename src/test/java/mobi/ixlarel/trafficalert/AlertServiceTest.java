/*
 * Exercises AppService under Robolectric by driving a simulated location along routes with
 * Drive.along and comparing what text-to-speech said with formatted string resources. startService
 * clears the static armed alert point, grants fine location, starts the service and records how
 * many utterances came before, so spoken() returns only speech produced after the start
 * announcement. Custom alerts are added to ModApp.CustomAlertDB while the service is already
 * running. One test destroys the service before driving, to check that later fixes produce no more
 * alert speech.
 */
package mobi.ixlarel.trafficalert;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.library.location.Drive;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {
    private Application _app;
    private int _spokenBefore;
    private ServiceController<AppService> _service;

    @Before
    public void startService() {
        _app = RuntimeEnvironment.getApplication();
        ModService.alertpoint = null; // static: an earlier test's drive may have left one armed
        // Granted before the service is built and started, because the assertion below expects the
        // service to announce that detection started.
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        _service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        // Running the main looper's pending work lets the startup speech be recorded before it is
        // counted.
        shadowOf(getMainLooper()).idle();
        List<String> spoken = spoken();
        assertTrue(spoken.contains(_app.getString(R.string.speech_detection_started)));
        // This count becomes the offset that spoken() slices from, so each test sees only what was
        // said after the start announcement.
        _spokenBefore = spoken.size();
    }

    /** What the app's speech said since the service started. */
    private List<String> spoken() {
        // The shadow keeps every utterance of the last TextToSpeech instance; the subList view
        // starts after the startup speech and is empty when nothing new was said.
        List<String> all = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        return all.subList(_spokenBefore, all.size());
    }

    /**
     * Fills a resource's format placeholders, such as speech_alert_hit with a checkpoint name and
     * a kilometre value, so expectations use exactly the service's wording.
     */
    private String text(int resId, Object... args) {
        return String.format(_app.getString(resId), args);
    }

    @Test
    public void driveAlongDefaultRouteSpeaksAlertPromptsOverSpeedAndCheckpointInOrder() {
        Checkpoint checkpoint = ModApp.DefaultAlert.getCheckpoints().get(0);
        Alertpoint alertpoint = checkpoint.getAlertpoints().get(0);
        // Converts km/h to m/s: with a 50 km/h limit this is 70 / 3.6 ≈ 19.44 m/s, so the drive
        // runs 20 km/h above the limit.
        float overLimit = (checkpoint.getSpeedLimit() + 20) / 3.6f;

        Drive.along(_app, PolyUtil.decode(alertpoint.getPolylineString()), overLimit);

        String over = text(R.string.speech_overspeed);
        // Expected order: the alert-hit line (distance in metres divided by 1000.0, joined with
        // the speed-limit clause), then the 2 km, 1 km and 500 m prompts, each followed by an
        // over-speed warning, and last the checkpoint hit.
        assertEquals(Arrays.asList(
                text(R.string.speech_alert_hit, text(R.string.speech_speed_checkpoint), alertpoint.getDistanceInMeter() / 1000.0)
                        + text(R.string.speech_alert_hit_speed, checkpoint.getSpeedLimit()),
                text(R.string.speech_2_km), over, text(R.string.speech_1_km), over, text(R.string.speech_500_meters), over,
                text(R.string.speech_checkpoint_hit, text(R.string.speech_speed_checkpoint))), spoken());
        // Besides speaking, the alert starts an activity carrying ACTION_ALERT_TRIGGERED.
        assertEquals(ModService.ACTION_ALERT_TRIGGERED, shadowOf(_app).getNextStartedActivity().getAction());
    }

    /** Adds a custom alert 800 m before a checkpoint, drives 100 m into its route and returns there. */
    private LatLng hitCustomAlert() {
        LatLng start = new LatLng(-36.95, 174.70);
        // The checkpoint lies 800 m due east of the start (bearing 90), matching the 800 m
        // distance given to the alert point below.
        LatLng end = SphericalUtil.computeOffset(start, 800, 90);
        Checkpoint checkpoint = new Checkpoint(end, 90, Checkpoint.TYPES.NORMAL, 50);
        ModApp.CustomAlertDB.addCheckpoint(checkpoint);
        // Stored after the service has started, so the service has to pick up additions made while
        // it runs.
        ModApp.CustomAlertDB.addAlertPoint(new Alertpoint(start, 90, checkpoint, 800, PolyUtil.encode(Arrays.asList(start, end))));

        // Only the first 100 m of the 800 m route is driven, at 10 m/s; the same point is returned
        // so callers continue from where this drive stopped.
        Drive.along(_app, Arrays.asList(start, SphericalUtil.computeOffset(start, 100, 90)), 10);
        return SphericalUtil.computeOffset(start, 100, 90);
    }

    @Test
    public void customAlertAddedWhileRunningIsDetectedAndLeavingItsRouteIsSpokenOnce() {
        LatLng off = hitCustomAlert();
        // Heads 600 m due north (bearing 0) from a point on the eastward route, moving away from
        // it.
        Drive.along(_app, Arrays.asList(off, SphericalUtil.computeOffset(off, 600, 0)), 10);

        // The 800 m distance is spoken as 0.8 km, and the deviation is spoken a single time even
        // though the drive continues off the route.
        assertEquals(Arrays.asList(text(R.string.speech_alert_hit, text(R.string.speech_normal_checkpoint), 0.8),
                text(R.string.speech_deviated_route)), spoken());
    }

    @Test
    public void leavingIsMeasuredFromTheRouteRoundItsCorner() {
        LatLng start = new LatLng(-36.95, 174.70);
        LatLng corner = SphericalUtil.computeOffset(start, 1000, 0);
        LatLng end = SphericalUtil.computeOffset(corner, 1000, 90);
        // The route is an L, 1000 m north then 1000 m east. A point 600 m north and 600 m east
        // lies on the straight start-to-end diagonal yet 400 m from each leg; a point 500 m north
        // and 100 m east is about 283 m from that diagonal but only 100 m from the first leg, so
        // the two assertions only hold when distance is measured to the legs.
        Alertpoint alertpoint = new Alertpoint(start, 0, new Checkpoint(end, 90, Checkpoint.TYPES.NORMAL, 50), 2000, PolyUtil.encode(Arrays.asList(start, corner, end)));

        // inside the corner, 400 m from both legs; then halfway up the first leg, 100 m aside
        assertTrue(alertpoint.isDeviatedPath(SphericalUtil.computeOffset(SphericalUtil.computeOffset(start, 600, 0), 600, 90)));
        assertFalse(alertpoint.isDeviatedPath(SphericalUtil.computeOffset(SphericalUtil.computeOffset(start, 500, 0), 100, 90)));
    }

    @Test
    public void stoppedServiceNoLongerFollowsTheLocation() {
        LatLng off = hitCustomAlert();
        // Destroying the service before the drive means the off-route drive below should add only
        // the stop announcement, with no deviation speech.
        _service.destroy();
        Drive.along(_app, Arrays.asList(off, SphericalUtil.computeOffset(off, 600, 0)), 10);

        assertEquals(Arrays.asList(text(R.string.speech_alert_hit, text(R.string.speech_normal_checkpoint), 0.8),
                text(R.string.speech_detection_stopped)), spoken());
    }
}
