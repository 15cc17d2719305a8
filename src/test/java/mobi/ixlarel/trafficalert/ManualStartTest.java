/*
 * Checks the manual-start page's detection switch against AppService. The ActivityManager shadow
 * lists AppService as running before the activity is built, so the switch opens checked. A first
 * click stops the service and a second click starts it again.
 */
package mobi.ixlarel.trafficalert;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import mobi.ixlarel.trafficalert.module.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManualStartTest {

    @Test
    public void manualStartPageShowsTheRunningServiceAndStopsAndStartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // Built after the running list is set, so the page sees the service as running when it
        // opens.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.doMenuClick(R.id.drawer_manual_start);
        shadowOf(getMainLooper()).idle();
        CompoundButton detection = activity.findViewById(R.id.swDetection);
        assertTrue(detection.isChecked());

        // Each click flips the switch: checked to unchecked stops the service, then unchecked to
        // checked starts it.
        detection.performClick();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        detection.performClick();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
