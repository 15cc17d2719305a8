/*
 * Checks how the app reacts to detected activities sent through
 * FenceClient.deliverDetectedActivity: IN_VEHICLE starts AppService and opens the auto-launch
 * page, and STILL stops the running service and shows the ads dialog. The auto-launch drawer entry
 * is stored in preferences before the first delivery. Between the two deliveries the
 * ActivityManager shadow is told the service is running.
 */
package mobi.ixlarel.trafficalert;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.DetectedActivityFence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mobi.ixlarel.library.core.activity.DialogAdsActivity;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

    @Test
    public void drivingStartsTheServiceAndOpensAutoLaunchAndStoppingStopsItAndShowsAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored first so the auto-launch page to open is known when driving is detected.
        ModApp.Prefs.edit().putInt("pref_key_auto_launch_drawer_id", R.id.drawer_cruise_mode).apply();

        FenceClient.deliverDetectedActivity(app, DetectedActivityFence.IN_VEHICLE);
        shadowOf(getMainLooper()).idle();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("ACTION_AUTOLAUNCH", shadowOf(app).getNextStartedActivity().getAction());

        // The system now runs the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppService.class);
        // Registers AppService as a running service so that the STILL delivery finds something to
        // stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        FenceClient.deliverDetectedActivity(app, DetectedActivityFence.STILL);
        // Idling delivers the detection through the main looper before the stop and the ads dialog
        // are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(DialogAdsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
