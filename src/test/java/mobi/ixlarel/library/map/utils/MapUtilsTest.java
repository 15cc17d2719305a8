/*
 * Tests MapUtils path helpers on points laid out from START. It finds the point a given distance
 * before a path's end, with its bearing, and resamples paths at equal spacing across vertices and
 * round a corner. It also looks up the nearest road point through WebServices under a German
 * locale, polling the main looper for the asynchronous answer.
 */
package mobi.ixlarel.library.map.utils;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.web.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    private static final LatLng START = new LatLng(-36.899, 174.808);

    /** Points along a line due east, at the given distances from START. */
    private static List<LatLng> east(double... meters) {
        List<LatLng> points = new ArrayList<>();
        for (double m : meters) {
            // Each point is offset from START itself, not from the previous point, so east(0, 300)
            // spans 300 m.
            points.add(SphericalUtil.computeOffset(START, m, 90));
        }
        return points;
    }

    @Test
    public void pointAtDistanceIsMeasuredBackFromTheEnd() {
        String path = PolyUtil.encode(east(0, 300, 600));
        // The path is 600 m long; 100 m before its end is 500 m from START, and the bearing there
        // is the last segment's heading, east (90).
        Location location = MapUtils.getPositionToDestinationByDistance(path, 100);
        assertEquals(500, SphericalUtil.computeDistanceBetween(START, new LatLng(location.getLatitude(), location.getLongitude())), 2);
        assertEquals(90, location.getBearing(), 1);
        // 700 m is more than the 600 m path, so there is no such point and null comes back.
        assertNull(MapUtils.getPositionToDestinationByDistance(path, 700));
    }

    @Test
    public void resamplingStepsEvenlyAcrossVerticesAndKeepsBothEnds() {
        // 25 m segments: a sample falls inside a later segment; the end is kept even 5 m after
        List<LatLng> samples = MapUtils.getPositionsByEqualDistance(east(0, 25, 50, 75, 100, 125), 40);
        // Samples fall every 40 m along the path: 40 inside the 25–50 segment, 80 inside 75–100,
        // 120 inside 100–125; 160 would pass the end, so the end at 125 is added.
        double[] expected = {0, 40, 80, 120, 125};
        assertEquals(expected.length, samples.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], SphericalUtil.computeDistanceBetween(START, samples.get(i)), 0.5);
        }
        // long segments are cut every 40 m, measured on from the last sample: 0, 40, ..., 600, 610
        samples = MapUtils.getPositionsByEqualDistance(east(0, 300, 610), 40);
        // 0 to 600 in 40 m steps gives 16 samples, and the end at 610 makes 17, the last gap being
        // 10 m.
        assertEquals(17, samples.size());
        for (int i = 1; i < samples.size(); i++) {
            assertEquals(i < 16 ? 40 : 10, SphericalUtil.computeDistanceBetween(samples.get(i - 1), samples.get(i)), 0.5);
        }
        // round a corner the samples stay on the path: 0 to 120 m north, then 160 to 240 and 260
        LatLng corner = SphericalUtil.computeOffset(START, 130, 0);
        // Along the path the samples are 0, 40, 80, 120 going north, then 160, 200, 240 (30, 70,
        // 110 m east of the corner) and the end at 260: eight in all.
        List<LatLng> bend = Arrays.asList(START, corner, SphericalUtil.computeOffset(corner, 130, 90));
        samples = MapUtils.getPositionsByEqualDistance(bend, 40);
        assertEquals(8, samples.size());
        for (LatLng sample : samples) {
            // Geodesic check with a 0.5 m tolerance; a sample taken on a chord across the corner
            // would fail it.
            assertTrue(PolyUtil.isLocationOnPath(sample, bend, true, 0.5));
        }
    }

    @Test
    public void singleRoadPositionIsTheNearestRoadPoint() throws InterruptedException {
        WebServices.start();
        final List<LatLng> found = new ArrayList<>();
        // a device whose numbers have a decimal comma
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is put back before the assertion runs.
        Locale.setDefault(Locale.GERMANY);
        MapUtils.getSingleRoadPosition(START, new MapUtils.RoadPositionListener() {
            @Override
            public void onReady(LatLng latLng) {
                found.add(latLng);
            }

            @Override
            public void onFailed() {
                found.add(null);
            }
        });
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each time so a posted
        // callback can run, and stops once either callback has added an entry.
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Locale.setDefault(locale);
        // If neither callback ran in time, found is empty and get(0) throws; if onFailed ran, the
        // entry is null and the distance check cannot pass.
        assertTrue(SphericalUtil.computeDistanceBetween(START, found.get(0)) < 1);
    }
}
