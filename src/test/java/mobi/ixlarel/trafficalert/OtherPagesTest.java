/*
 * Robolectric tests drive MainActivity through drawer clicks and intents and check the multimap,
 * range map, alert setup, service-started alert, reminder and alert screen pages. Each test starts
 * an activity with launch() or Robolectric and calls idle() before reading the active fragment.
 * setUp puts the device at the first checkpoint of ModApp.DefaultAlert, which the map and range
 * checks measure from. tearDown clears the static ModService.alertpoint that the alert screen test
 * sets. Products are recorded as owned through PlayStore before the activity that must reflect
 * them starts.
 */
package mobi.ixlarel.trafficalert;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashSet;
import java.util.Set;

import mobi.ixlarel.library.location.Drive;
import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertInfo;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertSetup;
import mobi.ixlarel.trafficalert.module.fragment.ModPreference;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import standin.billing.PlayStore;

import static android.os.Looper.getMainLooper;
import static mobi.ixlarel.trafficalert.DrawerTest.idle;
import static mobi.ixlarel.trafficalert.DrawerTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {
    private final Application _app = RuntimeEnvironment.getApplication();
    private LatLng _here;

    @Before
    public void setUp() {
        // The first checkpoint's position is _here in every test: the multimap expects both
        // cameras on it, and the range map counts spots by their distance from it.
        _here = ModApp.DefaultAlert.getCheckpoints().get(0).getPosition();
        shadowOf(_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Drive.fix(_app, _here, 0, 0);
    }

    @After
    public void tearDown() {
        // ModService.alertpoint is static, so without this the value set by the alert screen test
        // would still be there in the next test.
        ModService.alertpoint = null;
    }

    /**
     * Finds the SupportMapFragment under containerId among the fragment's children and returns its
     * GoogleMap. The one-element array lets the lambda store the map. The value is read as soon as
     * getMapAsync returns, so it is null unless the callback has run by then; the callers rely on
     * this after idle().
     */
    private static GoogleMap mapOf(Fragment fragment, int containerId) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(containerId)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    @Test
    public void multimapShowsAnOverviewAndAFollowingCloseUpOnTheLocation() {
        MainActivity activity = launch();
        activity.doMenuClick(R.id.drawer_multimap);
        idle();
        Fragment page = activity.getActiveFragment();
        // Each side is a fragment that holds its own map fragment at R.id.fragment, so the map is
        // reached with two lookups.
        GoogleMap left = mapOf(page.getChildFragmentManager().findFragmentById(R.id.map_left), R.id.fragment);
        GoogleMap right = mapOf(page.getChildFragmentManager().findFragmentById(R.id.map_right), R.id.fragment);

        assertTrue(SphericalUtil.computeDistanceBetween(_here, left.getCameraPosition().target) < 1);
        assertTrue(SphericalUtil.computeDistanceBetween(_here, right.getCameraPosition().target) < 1);
        assertTrue(right.getCameraPosition().zoom > left.getCameraPosition().zoom);

        // back from another page, each side still holds one map
        activity.doMenuClick(R.id.drawer_alert_info);
        idle();
        activity.onBackPressed();
        idle();
        // One child per side shows that coming back added no second map fragment to either side.
        for (int side : new int[]{R.id.map_left, R.id.map_right})
            assertEquals(1, page.getChildFragmentManager().findFragmentById(side).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void rangeMapShowsEverySpotWithinItsRange() {
        MainActivity activity = launch();
        activity.doMenuClick(R.id.drawer_range_map);
        idle();

        // The parameter is kilometres stored as a string, so a value of 5 gives a range of 5000.0
        // metres.
        double range = Integer.parseInt(_app.getString(R.string.param_geospot_range_radius_km)) * 1000.0;
        Set<String> expected = new HashSet<>();
        for (Checkpoint checkpoint : ModApp.DefaultAlert.getCheckpoints()) {
            // The checkpoint and its alertpoints go into one set, so a spot listed twice counts
            // once; a spot exactly at the range still counts because the test is <=.
            Set<GeoSpot> spots = new HashSet<GeoSpot>(checkpoint.getAlertpoints());
            spots.add(checkpoint);
            for (GeoSpot spot : spots)
                if (SphericalUtil.computeDistanceBetween(_here, spot.getPosition()) <= range)
                    expected.add(spot.getId());
        }
        Set<String> shown = new HashSet<>();
        for (Marker marker : mapOf(activity.getActiveFragment(), R.id.map).getMarkers())
            shown.add(marker.getTitle());
        // Marker titles must be spot ids, and equal sets mean no spot outside the range has a
        // marker and no spot inside lacks one.
        assertEquals(expected, shown);
    }

    @Test
    public void alertSetupRowsOpenTheirPagesAndASubscriberHasNoSubscriptionRow() {
        MainActivity activity = launch();
        activity.openFragment(new ModAlertSetup());
        idle();
        ListView list = ((ModAlertSetup) activity.getActiveFragment()).getListView();
        assertEquals(5, list.getCount());
        list.performItemClick(null, 3, 3);
        idle();
        assertTrue(activity.getActiveFragment() instanceof ModPreference);

        // The subscription is recorded only after the first activity has shown five rows; the
        // second activity, started afterwards, must show four without the subscription row.
        PlayStore.own(_app, "subs", _app.getString(R.string.subs_alert_update_monthly));
        MainActivity subscriber = launch();
        subscriber.openFragment(new ModAlertSetup());
        idle();
        assertEquals(4, ((ModAlertSetup) subscriber.getActiveFragment()).getListView().getCount());
    }

    @Test
    public void alertInfoByServiceReopensTheAlertScreenAfterTenSeconds() {
        launch().doMenuClick(R.id.drawer_alert_info_by_service);
        // The menu click only queues the service start, so the test takes that intent and builds
        // and starts AppService by hand with start id 1.
        Intent start = shadowOf(_app).getNextStartedService();
        assertEquals(ModService.ACTION_ALERT_TRIGGERED, start.getAction());

        Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
        shadowOf(_app).clearNextStartedActivities();
        // No activity starts after nine seconds, and one starts in the tenth second, which fixes
        // the delay between those bounds.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        assertNull(shadowOf(_app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(ModService.ACTION_ALERT_TRIGGERED, shadowOf(_app).getNextStartedActivity().getAction());
    }

    @Test
    public void forcedReminderNotifiesAndSpeaks() {
        launch().doMenuClick(R.id.drawer_subs_reminder);
        idle();

        NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1134));
        assertEquals(_app.getString(R.string.subs_reminder_title), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void alertScreenShowsTypeDistanceAndSpeedAndAnAdsFreeDriverLeavesItOnPassing() {
        Checkpoint checkpoint = ModApp.DefaultAlert.getCheckpoints().get(0);
        Alertpoint alertpoint = checkpoint.getAlertpoints().get(0);
        // Set before the activity is built, so the alertpoint is in place when the
        // ACTION_ALERT_TRIGGERED intent opens ModAlertInfo.
        ModService.alertpoint = alertpoint;
        PlayStore.own(_app, "inapp", _app.getString(R.string.inapp_ads_free_id));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(ModService.ACTION_ALERT_TRIGGERED)).setup().get();
        idle();
        assertTrue(activity.getActiveFragment() instanceof ModAlertInfo);

        Drive.fix(_app, alertpoint.getPosition(), alertpoint.getBearing(), 25);
        // The expected label is the alertpoint-to-checkpoint distance in km with one decimal: 1234
        // m gives 1.234 and "1.2".
        double km = SphericalUtil.computeDistanceBetween(alertpoint.getPosition(), checkpoint.getPosition()) / 1000;
        assertEquals(String.format("%.1f", km), ((TextView) activity.findViewById(R.id.lblDistance)).getText().toString());
        assertEquals("90", ((TextView) activity.findViewById(R.id.lblSpeed)).getText().toString());
        ImageView type = activity.findViewById(R.id.imgType);
        // The drawable is looked up by a name built from the checkpoint's speed limit, so a limit
        // of 50 expects ic_speed_limit_50; getIdentifier gives 0 when no drawable has that name.
        assertEquals(_app.getResources().getIdentifier("ic_speed_limit_" + checkpoint.getSpeedLimit(), "drawable", _app.getPackageName()),
                shadowOf(type.getDrawable()).getCreatedFromResId());

        // This local broadcast signals that the checkpoint was passed; with the ads-free product
        // owned, the activity must finish while ModAlertInfo stays the active fragment.
        LocalBroadcastManager.getInstance(_app).sendBroadcast(new Intent(ModService.ACTION_CHECKPOINT_TRIGGERED));
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getActiveFragment() instanceof ModAlertInfo);
    }
}
