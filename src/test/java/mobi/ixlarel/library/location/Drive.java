/*
 * Test helper that feeds synthetic GPS fixes to Robolectric's LocationManager. fix builds one
 * Location, hands it to the shadow manager and then advances the main looper by one second. That
 * lets the listeners run and puts each fix a second after the one before. along walks a path in 20
 * m steps, calling fix at each step.
 */
package mobi.ixlarel.library.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Feeds GPS fixes one second apart, as a device would. */
public class Drive {
    /**
     * Both the wall-clock time and the elapsed-realtime clock are stamped from the current,
     * simulated time.
     */
    public static void fix(Context context, LatLng position, double bearing, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setBearing((float) bearing);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper delivers the fix to listeners posted there and moves the clock on
        // 1 s before the next fix.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Fixes every 20 m along the path, heading along it, the last one at its end. */
    public static void along(Context context, List<LatLng> path, float speed) {
        for (int i = 0; i + 1 < path.size(); i++) {
            double heading = SphericalUtil.computeHeading(path.get(i), path.get(i + 1));
            double length = SphericalUtil.computeDistanceBetween(path.get(i), path.get(i + 1));
            // Offsets are measured from the segment start, e.g. a 50 m segment gives fixes at 0,
            // 20 and 40 m, and the next segment's start or the final fix covers 50.
            for (double d = 0; d < length; d += 20)
                fix(context, SphericalUtil.computeOffset(path.get(i), d, heading), heading, speed);
        }
        // The path must have at least two points, because the heading below reads the point before
        // the last.
        LatLng last = path.get(path.size() - 1);
        // The final fix carries the heading of the last segment.
        fix(context, last, SphericalUtil.computeHeading(path.get(path.size() - 2), last), speed);
    }
}
