/*
 * Robolectric test of GeoSpotDetection with one spot at a centre point and a direction of 90. It
 * drives synthetic fixes from Drive across the spot in both directions and counts the detections
 * the listener receives.
 */
package mobi.ixlarel.library.location;

import android.app.Application;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.ixlarel.library.location.component.GeoSpotDetection;
import mobi.ixlarel.library.location.object.GeoSpot;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GeoSpotDetectionTest {

    @Test
    public void spotFiresOnceOnEnteringInItsDirectionAndAgainOnlyAfterLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        final List<GeoSpot> fired = new ArrayList<>();
        LatLng center = new LatLng(-36.9, 174.8);
        // The 90 here is the direction a pass must travel in to count: west to east fires, east to
        // west does not.
        GeoSpot spot = new GeoSpot(center, 90);
        new GeoSpotDetection(app).start(Collections.singletonList(spot), new GeoSpotDetection.GeoSpotDetectionListener() {
            @Override
            public void onGeoSpotDetected(GeoSpot geoSpot, Location location) {
                fired.add(geoSpot);
            }
        });
        // Endpoints lie 100 m either side of the centre, so a 200 m pass at 20 m steps gives
        // eleven fixes, several of them near the spot.
        LatLng west = SphericalUtil.computeOffset(center, 100, 270);
        LatLng east = SphericalUtil.computeOffset(center, 100, 90);

        Drive.along(app, Arrays.asList(east, west), 10);   // against its direction
        assertEquals(0, fired.size());
        Drive.along(app, Arrays.asList(west, east), 10);   // in, several fixes inside, out
        assertEquals(1, fired.size());
        // The previous pass ended 100 m east, outside the spot, and this one starts 100 m west, so
        // the spot counts as entered again and fires a second time.
        Drive.along(app, Arrays.asList(west, east), 10);   // entered again
        assertEquals(2, fired.size());
    }
}
