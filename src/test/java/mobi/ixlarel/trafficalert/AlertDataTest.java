/*
 * Tests the checkpoint data the app loads. It parses the shipped asset files and checks the types,
 * speed limits and alert routes, and checks the first default checkpoint. It checks that loading
 * the test source from the drawer replaces ModApp.DefaultAlert and is still in effect for a new
 * DefaultAlertSource. It also checks that a subscriber whose remote update number differs
 * downloads the update, stores the number and gets a notification, while an equal number downloads
 * nothing.
 */
package mobi.ixlarel.trafficalert;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import mobi.ixlarel.trafficalert.module.object.DefaultAlertSource;
import mobi.ixlarel.trafficalert.module.object.SourceParser;
import standin.billing.PlayStore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertDataTest {
    private final Application _app = RuntimeEnvironment.getApplication();

    /**
     * Parses an asset directly with SourceParser, so the result reflects the file itself and not
     * any downloaded or replaced data.
     */
    private List<Checkpoint> asset(String name) throws IOException {
        return SourceParser.getCheckpoints(_app.getAssets().open(name));
    }

    /**
     * Two parses are compared by checkpoint names in order, which keeps the comparison
     * order-sensitive.
     */
    private static List<String> names(List<Checkpoint> checkpoints) {
        List<String> names = new ArrayList<>();
        for (Checkpoint checkpoint : checkpoints)
            names.add(checkpoint.getName());
        return names;
    }

    @Test
    public void shippedFilesHoldEveryTypeWithValidLimitsAndAlertRoutesLongEnoughForAllPrompts() throws IOException {
        // The files also carry keys the parser does not know ("region", "updated", "id").
        for (String file : new String[] {"default_alerts.json", "default_alerts_test.json"}) {
            // Collects the types seen; after each file it must equal every TYPES value, so both
            // files hold all types.
            Set<Checkpoint.TYPES> types = EnumSet.noneOf(Checkpoint.TYPES.class);
            for (Checkpoint checkpoint : asset(file)) {
                types.add(checkpoint.getType());
                // Only SPEED carries a limit, one of 30 to 110 in steps of 10; every other type
                // must have 0.
                if (checkpoint.getType() == Checkpoint.TYPES.SPEED)
                    assertTrue(Arrays.asList(30, 40, 50, 60, 70, 80, 90, 100, 110).contains(checkpoint.getSpeedLimit()));
                else
                    assertEquals(0, checkpoint.getSpeedLimit());
                assertFalse(checkpoint.getAlertpoints().isEmpty());
                for (Alertpoint alertpoint : checkpoint.getAlertpoints()) {
                    // Each alertpoint must link back to the very checkpoint object that holds it.
                    assertSame(checkpoint, alertpoint.getCheckpoint());
                    // 2 km, 1 km and 500 m prompts.
                    assertEquals(3, alertpoint.getDistanceAlerts().size());
                    List<LatLng> route = PolyUtil.decode(alertpoint.getPolylineString());
                    // The route starts within 5 m of the alertpoint and ends within 5 m of the
                    // checkpoint, so prompts measured back from its end lie on the approach.
                    assertTrue(SphericalUtil.computeDistanceBetween(route.get(0), alertpoint.getPosition()) < 5);
                    assertTrue(SphericalUtil.computeDistanceBetween(route.get(route.size() - 1), checkpoint.getPosition()) < 5);
                }
            }
            assertEquals(EnumSet.allOf(Checkpoint.TYPES.class), types);
        }

        // DefaultAlert is what the app loaded at start, expected here to be the shipped file: nine
        // checkpoints, the first a SPEED check with limit 50 facing 180, whose second alertpoint
        // is 3000 m out.
        Checkpoint first = ModApp.DefaultAlert.getCheckpoints().get(0);
        assertEquals("Great South Rd, Ellerslie", first.getName());
        assertEquals(Checkpoint.TYPES.SPEED, first.getType());
        assertEquals(50, first.getSpeedLimit());
        assertEquals(180, first.getBearing(), 0);
        assertEquals(2, first.getAlertpoints().size());
        assertEquals(3000, first.getAlertpoints().get(1).getDistanceInMeter());
        assertEquals(9, ModApp.DefaultAlert.getCheckpoints().size());
    }

    @Test
    public void loadTestSourceFromTheDrawerReplacesTheCheckpointsAlsoForLaterStarts() throws IOException {
        List<String> test = names(asset("default_alerts_test.json"));
        // The test file must differ from what is loaded, so the later equality proves the
        // replacement happened.
        assertNotEquals(test, names(ModApp.DefaultAlert.getCheckpoints()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.doMenuClick(R.id.drawer_load_test_source);
        // Idling lets work posted by the menu handler finish before checking.
        shadowOf(getMainLooper()).idle();

        assertEquals(test, names(ModApp.DefaultAlert.getCheckpoints()));
        // A fresh DefaultAlertSource built afterwards also yields the test names, so the choice is
        // kept beyond ModApp's current data.
        assertEquals(test, names(new DefaultAlertSource(_app, _app.getString(R.string.firebase_storage_url_alert_update)).getCheckpoints()));
    }

    @Test
    public void subscriberDownloadsADifferingUpdateAndRecordsItsNumberAndAnEqualOneDoesNothing() throws Exception {
        // AsyncTasks run inline on the calling thread, so their background work has finished by
        // the time each call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The monthly alert-update subscription is recorded as owned before Billing is created, so
        // Billing finds the app subscribed.
        PlayStore.own(_app, "subs", _app.getString(R.string.subs_alert_update_monthly));
        new Billing(_app);
        shadowOf(getMainLooper()).idle();
        // The standin.data property names the directory holding the remote config and storage
        // files; the expected update number and file are read straight from it.
        File data = new File(System.getProperty("standin.data"));
        long number = new JSONObject(new String(Files.readAllBytes(new File(data, "remote-config.json").toPath()))).getLong("alert_update");
        List<Checkpoint> update = SourceParser.getCheckpoints(new FileInputStream(new File(data, "storage/trafficalert.appspot.com/alert_update/default_alerts.json")));
        // The update must differ from the loaded data, so the later match shows a download took
        // place.
        assertNotEquals(names(update), names(ModApp.DefaultAlert.getCheckpoints()));

        DefaultAlertSource source = new DefaultAlertSource(_app, _app.getString(R.string.firebase_storage_url_alert_update));
        shadowOf(getMainLooper()).idle();

        assertEquals(names(update), names(source.getCheckpoints()));
        // The remote number is stored under PREF_KEY_ALERT_UPDATE_NUMBER, read with a default of
        // 0, and a notification with id 10916 must have been posted.
        assertEquals(number, PreferenceManager.getDefaultSharedPreferences(_app).getInt("PREF_KEY_ALERT_UPDATE_NUMBER", 0));
        assertNotNull(shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10916));

        // The same number again: no download, so the shipped file stays in use.
        _app.deleteFile("default_alerts.json");
        source = new DefaultAlertSource(_app, _app.getString(R.string.firebase_storage_url_alert_update));
        shadowOf(getMainLooper()).idle();
        // The stored number equals the remote one, so no file is written and the source falls back
        // to the shipped asset.
        assertFalse(_app.getFileStreamPath("default_alerts.json").exists());
        assertEquals(names(asset("default_alerts.json")), names(source.getCheckpoints()));
    }
}
