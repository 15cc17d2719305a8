/*
 * Tests Places against WebServices: a nearby search gathered across result pages within a radius,
 * a name sent exactly as typed, and lookup of a place and its photo by id. Each test builds Places
 * on a FragmentActivity that Robolectric has set up. Search results arrive through _listener,
 * which appends them to _answers, and answer() polls for them.
 */
package mobi.ixlarel.library.map.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.web.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    private static final LatLng ELLERSLIE = new LatLng(-36.899, 174.808);
    private Places _places;
    /**
     * Each callback appends one list, and answer() removes them oldest first, so answers are read
     * back in the order they arrived.
     */
    private final List<List<Places.Spot>> _answers = new ArrayList<>();
    private final Places.OnSpotsListener _listener = new Places.OnSpotsListener() {
        @Override
        public void onSpotsReady(List<Places.Spot> spots) {
            _answers.add(spots);
        }
    };

    @Before
    public void setUp() {
        WebServices.start();
        // The activity has been created, started and resumed by setup() before Places gets it.
        _places = new Places(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    }

    /**
     * Waits up to 200 times 50 ms for an answer, idling the main looper so posted callbacks run;
     * if none arrives, remove(0) throws IndexOutOfBoundsException.
     */
    private List<Places.Spot> answer() throws InterruptedException {
        for (int i = 0; i < 200 && _answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return _answers.remove(0);
    }

    @Test
    public void nearbySearchGathersTheSpotsWithinTheRadiusOverTwoPages() throws InterruptedException {
        // five petrol stations within 2 km (a page holds four), a sixth 6 km away
        _places.getSpots(ELLERSLIE, 2000, Places.Types.GAS_STATION, _listener);
        List<String> ids = new ArrayList<>();
        for (Places.Spot spot : answer()) {
            ids.add(spot.getPlaceId());
        }
        // The ids must come in page order, the first page's four and then the fifth, with no other
        // id among them.
        assertEquals(Arrays.asList("akl-gas-1", "akl-gas-2", "akl-gas-3", "akl-gas-4", "akl-gas-5"), ids);
    }

    @Test
    public void nameIsSentAsTyped() throws InterruptedException {
        // no place is named so: the service answers none, rather than refusing a broken escape
        _places.getSpots(ELLERSLIE, 2000, "100%", _listener);
        // The answer is an empty list rather than no callback, since answer() would throw if
        // nothing came back.
        assertTrue(answer().isEmpty());
    }

    @Test
    public void placeAndItsPhotoAreLookedUpById() {
        final List<Object> found = new ArrayList<>();
        _places.getPlace("akl-gas-1", new Places.OnPlaceListener() {
            @Override
            public void onPlaceReady(Place place) {
                found.add(place.getName().toString());
            }
        });
        _places.getPhoto("akl-gas-1", new Places.OnPhotoListener() {
            @Override
            public void onPhotoReady(Bitmap bitmap) {
                found.add(bitmap.getWidth());
            }
        });
        // An unknown id with a null listener must not throw, and it adds nothing to found.
        _places.getPlace("no-such-place", null);
        shadowOf(Looper.getMainLooper()).idle();
        // One idle runs both lookups; the place name must come before the photo, whose width is 64
        // px.
        assertEquals(Arrays.asList("Ellerslie Fuel", 64), found);
    }
}
