/*
 * Robolectric tests of Direction, run against WebServices, which is started before each test. They
 * cover fetching a route and its selection, its distance and overview polyline, and the Alertpoint
 * prompts built from them. They also cover drawing routes on a GoogleMap with colours, labels and
 * tap selection, snapping a pressed point to the road, chunked snap-to-road, and country lookup.
 * setUp switches the JVM-wide default locale to German to exercise decimal-comma formatting, and
 * tearDown restores the locale.
 */
package mobi.ixlarel.library.map.utils;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.DirectionsRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import standin.web.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectionTest {

    private static final LatLng CHECKPOINT = new LatLng(-36.899, 174.808);
    private Direction _direction;
    /**
     * Captured when the test instance is created, before setUp changes the default, so tearDown
     * can restore it for later tests.
     */
    private final Locale _locale = Locale.getDefault();

    @Before
    public void setUp() {
        WebServices.start();
        // Direction is constructed before the locale switch, so only the calls made in the tests
        // run under the decimal-comma locale.
        _direction = new Direction(RuntimeEnvironment.getApplication());
        // a device whose numbers have a decimal comma
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void tearDown() {
        Locale.setDefault(_locale);
    }

    @Test
    public void routeGivesTheAlertPointItsPolylineAndDistance() {
        // Start 3 km from the checkpoint on bearing 200; the assertions expect a route whose road
        // length matches that 3 km within 5 m.
        LatLng start = SphericalUtil.computeOffset(CHECKPOINT, 3000, 200);
        // With false, index 0 is the route used, and getSelectedRoute must return that very
        // object; the second test passes true and gets two routes.
        DirectionsRoute route = _direction.getRoute(start, CHECKPOINT, false)[0];
        assertSame(route, _direction.getSelectedRoute());

        long distance = Direction.getDistance(route);
        String polyline = route.overviewPolyline.getEncodedPath();
        List<LatLng> path = PolyUtil.decode(polyline);
        assertEquals(3000, distance, 5);
        // The decoded overview path must measure the same as the reported distance, so either one
        // can be used to place prompts.
        assertEquals(SphericalUtil.computeLength(path), distance, 5);
        // The path ends within 2 m of the checkpoint, so distances measured back along it are
        // distances to the checkpoint.
        assertTrue(SphericalUtil.computeDistanceBetween(path.get(path.size() - 1), CHECKPOINT) < 2);

        // a 3 km route gets the 500 m, 1 km and 2 km prompts, each that far before the checkpoint
        Alertpoint alertpoint = new Alertpoint(start, 20, new Checkpoint(CHECKPOINT, 20, Checkpoint.TYPES.NORMAL, 50), distance, polyline);
        assertEquals(3, alertpoint.getDistanceAlerts().size());
        for (Alertpoint.DistanceAlert alert : alertpoint.getDistanceAlerts()) {
            // Each prompt lies its own number of metres from the checkpoint within 5 m, e.g. the 2
            // km prompt about 2000 m away; this straight-line check holds because the route is
            // nearly straight.
            assertEquals(alert.getMeters(), SphericalUtil.computeDistanceBetween(alert.getPosition(), CHECKPOINT), 5);
        }
    }

    @Test
    public void shownRoutesAreLabelledAndATappedOneBecomesSelected() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The view is laid out at 720 by 1280 pixels before the map is built over it.
        view.layout(0, 0, 720, 1280);
        GoogleMap map = new GoogleMap(view);
        // nothing to show before a route is fetched
        assertTrue(_direction.show(map).isEmpty());
        DirectionsRoute[] routes = _direction.getRoute(SphericalUtil.computeOffset(CHECKPOINT, 4000, 0), CHECKPOINT, true);
        // Asked with true from 4 km north, the fetch returns two routes.
        assertEquals(2, routes.length);

        List<Polyline> polylines = _direction.show(map);
        // Polylines come back in route order: the selected first route gets the selected colour,
        // the other the alternative colour.
        assertEquals(Direction.POLYLINE_SELECTED_COLOR, polylines.get(0).getColor());
        assertEquals(Direction.POLYLINE_ALTERNATIVE_COLOR, polylines.get(1).getColor());
        // Markers follow route order too; the second one's tag is route 1's first-leg distance and
        // duration, joined by a newline.
        assertEquals(routes[1].legs[0].distance.humanReadable + "\n" + routes[1].legs[0].duration.humanReadable, map.getMarkers().get(1).getTag());

        // Tapping the second line moves the selection to routes[1] and swaps the two colours,
        // while the marker count stays at 2.
        map.tapPolyline(polylines.get(1));
        assertSame(routes[1], _direction.getSelectedRoute());
        assertEquals(Direction.POLYLINE_SELECTED_COLOR, polylines.get(1).getColor());
        assertEquals(Direction.POLYLINE_ALTERNATIVE_COLOR, polylines.get(0).getColor());
        assertEquals(2, map.getMarkers().size());

        // routes fetched and shown again replace the lines and labels
        _direction.getRoute(SphericalUtil.computeOffset(CHECKPOINT, 2000, 90), CHECKPOINT, true);
        _direction.show(map);
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void roadPositionHasAPositionAndABearingBelow360() {
        // A one-element array lets the anonymous listener hand back its result; the test reads it
        // right after the call, so it expects onReady to have run before getRoadPosition returns.
        final Direction.RoadPosition[] found = new Direction.RoadPosition[1];
        LatLng pressed = new LatLng(-36.8712, 174.7633);
        _direction.getRoadPosition(pressed, new Direction.OnRoadPositionListener() {
            @Override
            public void onReady(Direction.RoadPosition roadPosition) {
                found[0] = roadPosition;
            }
        });
        assertTrue(SphericalUtil.computeDistanceBetween(found[0].position, pressed) < 2);
        // The bearing must lie in [0, 360), e.g. a heading of -90 would have to appear as 270.
        assertTrue(found[0].bearing >= 0 && found[0].bearing < 360);
    }

    @Test
    public void pathSnapsToRoadInChunksAndCountryIsFound() {
        // A two-point path about 5010 m long, on bearing 300 from the checkpoint, ending at the
        // checkpoint.
        String path = PolyUtil.encode(Arrays.asList(SphericalUtil.computeOffset(CHECKPOINT, 5010, 300), CHECKPOINT));

        // every 40 m of the path, sent 100 points a request: all come back, in order
        List<LatLng> samples = MapUtils.getPositionsByEqualDistance(path, 40);
        // Resampling 5010 m every 40 m gives samples at 0 to 5000 (126 of them) plus the end, 127
        // in all, so at 100 a request this takes two requests of 100 and 27.
        List<LatLng> road = _direction.getSnapToRoad(path);
        assertTrue(samples.size() > 100);
        assertEquals(samples.size(), road.size());
        for (int i = 0; i < road.size(); i++) {
            // Every snapped point must be within 1 m of its own sample, so the chunk results have
            // to be joined in request order.
            assertTrue(SphericalUtil.computeDistanceBetween(samples.get(i), road.get(i)) < 1);
        }

        assertEquals("NZ", _direction.getCountry(CHECKPOINT.latitude, CHECKPOINT.longitude).shortName);
        // The point at 0, -30 lies in the open Atlantic, so no country is found and null comes
        // back.
        assertNull(_direction.getCountry(0, -30));
    }
}
