/*
 * Exercises the map pages of MainActivity under Robolectric: the alert map of built-in
 * checkpoints, the custom-alert editor backed by ModApp.CustomAlertDB, and the cruise map in alert
 * mode and in cruise mode. Map state is read through the GoogleMap passed to getMapAsync, and taps
 * and long presses go through that map object. Details appear in a bottom sheet whose hidden state
 * many checks wait for. Because clustering and other work finish on other threads, await polls
 * with main-looper idling until a condition holds. tearDown clears the static
 * ModService.alertpoint that two tests set.
 */
package mobi.ixlarel.trafficalert;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mobi.ixlarel.library.location.Drive;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertInfo_Ad;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertMap;
import mobi.ixlarel.trafficalert.module.fragment.ModCruiseMap;
import mobi.ixlarel.trafficalert.module.fragment.ModCustomAlert;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import standin.web.WebServices;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    @Before
    public void setUp() {
        // Both location permissions are granted before any activity in a test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // The field is static, so an alert point set by one test would otherwise still be armed in
        // the next.
        ModService.alertpoint = null;
    }

    /** Idles the main thread while the clustering threads work, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms simulated time plus a 5 ms real sleep, which gives worker
        // threads about 1.5 s of real time; the final assert fails the test if the condition is
        // still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static GoogleMap mapOf(Fragment page) {
        // The one-element array lets the lambda hand back the map; this returns it only if
        // getMapAsync runs the callback before returning, and null otherwise.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    private static List<Marker> shown(GoogleMap map) {
        // Only visible markers count, so markers hidden inside a cluster are left out.
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            if (marker.isVisible())
                markers.add(marker);
        return markers;
    }

    private static Set<LatLng> positionsOf(List<Marker> markers) {
        // A set ignores order and duplicates, so it can be compared directly with the set of
        // checkpoint positions.
        Set<LatLng> positions = new HashSet<>();
        for (Marker marker : markers)
            positions.add(marker.getPosition());
        return positions;
    }

    /**
     * Uses exact LatLng equality and returns the first match, or null when no marker sits at that
     * position.
     */
    private static Marker markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().equals(position))
                return marker;
        return null;
    }

    private static boolean sheetHidden(MainActivity activity) {
        return BottomSheetBehavior.from(activity.findViewById(R.id.sheet)).getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void alertMapHasAMarkerPerCheckpointAndATapShowsItsDetails() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = mapOf(activity.getActiveFragment());
        final List<Checkpoint> checkpoints = ModApp.DefaultAlert.getCheckpoints();
        Set<LatLng> positions = new HashSet<>();
        for (Checkpoint checkpoint : checkpoints)
            positions.add(checkpoint.getPosition());

        // the camera fits them all; zoomed in, each has its own marker
        await(() -> !shown(map).isEmpty());
        for (LatLng position : positions)
            assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(position));
        // Zooming to 12 around the current centre should split clusters until marker count and
        // positions both match the checkpoints.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 12));
        await(() -> shown(map).size() == positions.size() && positionsOf(shown(map)).equals(positions));

        Checkpoint speed = null;
        // Keeps the last SPEED checkpoint in list order; if there is none, speed stays null and
        // the tap below throws.
        for (Checkpoint checkpoint : checkpoints)
            if (checkpoint.getType() == Checkpoint.TYPES.SPEED)
                speed = checkpoint;
        map.tapMarker(markerAt(map, speed.getPosition()));
        await(() -> !sheetHidden(activity));
        assertEquals(speed.getName(), text(activity, R.id.lblDesc));
        assertEquals(activity.getString(R.string.speed), text(activity, R.id.lblType));
        // The speed label is the number, a space, then the km/h unit.
        assertEquals(speed.getSpeedLimit() + " " + activity.getString(R.string.alert_info_kmh), text(activity, R.id.lblSpeedLimit));

        // A tap on the map away from markers hides the sheet again.
        map.tapMap(new LatLng(-36.9, 174.7));
        await(() -> sheetHidden(activity));

        // back hides it too, and the page stays
        map.tapMarker(markerAt(map, speed.getPosition()));
        await(() -> !sheetHidden(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> sheetHidden(activity));
        // Back is consumed by hiding the sheet, so the alert map stays the active page.
        assertTrue(activity.getActiveFragment() instanceof ModAlertMap);
    }

    @Test
    public void customAlertsAreAddedChangedAndRemovedAndKeptForLater() throws Exception {
        // Started before the activity, ahead of the custom-alert page that adds alert points with
        // routes.
        WebServices.start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.doMenuClick(R.id.drawer_custom_alert);
        await(() -> activity.getActiveFragment() instanceof ModCustomAlert);
        GoogleMap map = mapOf(activity.getActiveFragment());

        // a long press stores a normal checkpoint and selects it
        map.longPressMap(new LatLng(-36.95, 174.85));
        await(() -> ((RadioButton) activity.findViewById(R.id.rdbNormal)).isChecked());
        // Reads index 0, which requires the custom-alert store to start empty.
        final Checkpoint checkpoint = ModApp.CustomAlertDB.getCheckpoints().get(0);
        assertEquals(Checkpoint.TYPES.NORMAL, checkpoint.getType());

        // with it selected, a long press 2 km before it stores an alert point routed to it
        map.longPressMap(SphericalUtil.computeOffset(checkpoint.getPosition(), 2000, 180));
        // The switcher turning GONE is the sign that the alert point has been stored.
        await(() -> activity.findViewById(R.id.switcher).getVisibility() == View.GONE);
        Alertpoint alertpoint = ModApp.CustomAlertDB.getCheckpoints().get(0).getAlertpoints().get(0);
        List<LatLng> route = PolyUtil.decode(alertpoint.getPolylineString());
        assertEquals(2000, alertpoint.getDistanceInMeter(), 10);
        // The stored distance must be within 10 m of 2000 and the route must end within 2 m of the
        // checkpoint.
        assertTrue(SphericalUtil.computeDistanceBetween(route.get(route.size() - 1), checkpoint.getPosition()) < 2);
        assertTrue(hasRoute(map, route));

        // tapping the checkpoint and choosing another type saves it
        map.tapMarker(markerAt(map, checkpoint.getPosition()));
        shadowOf(getMainLooper()).idle();
        // The new type is stored on the click itself, with no separate save step.
        activity.findViewById(R.id.rdbSpeed).performClick();
        assertEquals(Checkpoint.TYPES.SPEED, ModApp.CustomAlertDB.getCheckpoints().get(0).getType());

        // opened again, the page shows them as stored; remove deletes the alert point, then the checkpoint
        activity.doMenuClick(R.id.drawer_custom_alert);
        shadowOf(getMainLooper()).idle();
        final GoogleMap reopened = mapOf(activity.getActiveFragment());
        // The reopened page builds a new map, which must show two markers: the checkpoint and its
        // alert point.
        await(() -> reopened.getMarkers().size() == 2);
        reopened.tapMarker(markerAt(reopened, checkpoint.getPosition()));
        shadowOf(getMainLooper()).idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rdbSpeed)).isChecked());
        assertTrue(hasRoute(reopened, route));
        reopened.tapMarker(markerAt(reopened, alertpoint.getPosition()));
        shadowOf(getMainLooper()).idle();
        // With the alert point selected, remove deletes only that alert point and leaves the
        // checkpoint.
        activity.findViewById(R.id.btnRemove).performClick();
        assertTrue(ModApp.CustomAlertDB.getCheckpoints().get(0).getAlertpoints().isEmpty());
        // Marker removal finishes asynchronously, so the check waits for it.
        await(() -> markerAt(reopened, alertpoint.getPosition()) == null);
        // selected again, the checkpoint stands alone: the camera stays on it
        reopened.tapMarker(markerAt(reopened, checkpoint.getPosition()));
        shadowOf(getMainLooper()).idle();
        // Selecting a checkpoint with no alert point centres the camera on it, within 1 m.
        assertEquals(0, SphericalUtil.computeDistanceBetween(checkpoint.getPosition(), reopened.getCameraPosition().target), 1);
        // an alert point added again goes with its checkpoint
        reopened.longPressMap(SphericalUtil.computeOffset(checkpoint.getPosition(), 2000, 180));
        await(() -> activity.findViewById(R.id.switcher).getVisibility() == View.GONE);
        assertEquals(1, ModApp.CustomAlertDB.getCheckpoints().get(0).getAlertpoints().size());
        reopened.tapMarker(markerAt(reopened, checkpoint.getPosition()));
        shadowOf(getMainLooper()).idle();
        // With the checkpoint selected, remove empties the store and hides the sheet.
        activity.findViewById(R.id.btnRemove).performClick();
        assertTrue(ModApp.CustomAlertDB.getCheckpoints().isEmpty());
        await(() -> sheetHidden(activity));
    }

    private static boolean hasRoute(GoogleMap map, List<LatLng> route) {
        // A route counts as shown only if a visible polyline has exactly the same point list, in
        // the same order.
        for (Polyline polyline : map.getPolylines())
            if (polyline.isVisible() && polyline.getPoints().equals(route))
                return true;
        return false;
    }

    private static Alertpoint speedAlertpoint() {
        // Returns the first alert point of the first SPEED checkpoint in list order, or null if
        // there is no such checkpoint.
        for (Checkpoint checkpoint : ModApp.DefaultAlert.getCheckpoints())
            if (checkpoint.getType() == Checkpoint.TYPES.SPEED)
                return checkpoint.getAlertpoints().get(0);
        return null;
    }

    @Test
    public void cruiseMapInAlertModeShowsTheRouteAndDistanceUntilTheCheckpoint() throws Exception {
        Alertpoint alertpoint = speedAlertpoint();
        // Set before the activity is built, because it is started with ACTION_ALERT_TRIGGERED and
        // shows this alert point's route.
        ModService.alertpoint = alertpoint;
        // commit writes synchronously, so the MAP_VIEW choice is stored before the activity reads
        // it.
        ModApp.Prefs.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_alert_info_type), "MAP_VIEW").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(ModService.ACTION_ALERT_TRIGGERED);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> activity.getActiveFragment() instanceof ModCruiseMap && !sheetHidden(activity));
        GoogleMap map = mapOf(activity.getActiveFragment());
        assertTrue(hasRoute(map, PolyUtil.decode(alertpoint.getPolylineString())));
        assertNotNull(((ImageView) activity.findViewById(R.id.imgType)).getDrawable());

        // a fix shows the km left to the checkpoint, and the camera follows it
        Drive.fix(activity, alertpoint.getPosition(), alertpoint.getBearing(), 14);
        double km = SphericalUtil.computeDistanceBetween(alertpoint.getPosition(), alertpoint.getCheckpoint().getPosition()) / 1000;
        // Straight-line metres divided by 1000, formatted to one decimal in the default locale;
        // for example 2345 m shows as "2.3".
        assertEquals(String.format("%.1f", km), text(activity, R.id.lblDistance));
        // The camera centre must follow the fix to within 0.1 m.
        assertEquals(0, SphericalUtil.computeDistanceBetween(alertpoint.getPosition(), map.getCameraPosition().target), 0.1);

        // passing the checkpoint ends the alert screen with the ad page (not ads-free)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ModService.ACTION_CHECKPOINT_TRIGGERED));
        // Not being ads-free, the app replaces the alert screen with the ad page.
        await(() -> activity.getActiveFragment() instanceof ModAlertInfo_Ad);
    }

    @Test
    public void cruiseModeKeepsTheScreenOnAndClearsAnAlertAtTheCheckpoint() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.doMenuClick(R.id.drawer_cruise_mode);
        // Keep-screen-on is read from the cruise page's root view.
        await(() -> activity.getActiveFragment() instanceof ModCruiseMap && activity.getActiveFragment().getView().getKeepScreenOn());
        GoogleMap map = mapOf(activity.getActiveFragment());
        assertTrue(sheetHidden(activity));

        ModService.alertpoint = speedAlertpoint();
        // The alert point is set first, then the broadcast is sent, so the page has a route to
        // show when it receives the broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ModService.ACTION_ALERT_TRIGGERED));
        await(() -> !sheetHidden(activity));
        assertTrue(hasRoute(map, PolyUtil.decode(ModService.alertpoint.getPolylineString())));

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ModService.ACTION_CHECKPOINT_TRIGGERED));
        await(() -> sheetHidden(activity));
        // At the checkpoint the sheet hides and every polyline is removed from the map.
        assertTrue(map.getPolylines().isEmpty());
    }
}
