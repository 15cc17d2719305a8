package mobi.ixlarel.library.location.component;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.library.location.object.GeoSpot;

/**
 * Follows the location and reports a spot once when a fix enters it: within its radius and, when
 * the fix has a bearing, travelling within BEARING_TOLERANCE_DEGREES of the spot's bearing. It is
 * reported again only after a fix outside its radius. Spots are matched by id.
 */
public class GeoSpotDetection implements LocationSystem.LocationUpdatedListener {
    private static final float BEARING_TOLERANCE_DEGREES = 60;
    private LocationSystem _locationSystem;
    private List<GeoSpot> _geoSpots = new ArrayList<>();
    private Set<String> _enteredIds = new HashSet<>();
    private GeoSpotDetectionListener _listener;

    public GeoSpotDetection(Context context) {
        _locationSystem = new LocationSystem(context);
    }

    public void start(List<GeoSpot> geoSpots, GeoSpotDetectionListener listener) {
        _geoSpots = new ArrayList<>(geoSpots);
        _enteredIds.clear();
        _listener = listener;
        _locationSystem.startUpdates(1000, 1000, true, this);
    }

    public void stop() {
        _locationSystem.stopUpdates();
    }

    /**
     * A spot with the same id is replaced.
     */
    public void addGeoSpot(GeoSpot geoSpot) {
        remove(geoSpot.getId());
        _geoSpots.add(geoSpot);
    }

    public void removeGeoSpot(GeoSpot geoSpot) {
        remove(geoSpot.getId());
        _enteredIds.remove(geoSpot.getId());
    }

    private void remove(String id) {
        for (int i = _geoSpots.size() - 1; i >= 0; i--)
            if (_geoSpots.get(i).getId().equals(id))
                _geoSpots.remove(i);
    }

    @Override
    public void onLocationUpdated(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // A copy, as the listener may add and remove spots.
        for (GeoSpot geoSpot : new ArrayList<>(_geoSpots)) {
            String id = geoSpot.getId();
            if (SphericalUtil.computeDistanceBetween(position, geoSpot.getPosition()) > geoSpot.getRadius())
                _enteredIds.remove(id);
            else if (!_enteredIds.contains(id) && isHeadingFor(geoSpot, location)) {
                _enteredIds.add(id);
                _listener.onGeoSpotDetected(geoSpot, location);
            }
        }
    }

    private boolean isHeadingFor(GeoSpot geoSpot, Location location) {
        if (!location.hasBearing())
            return true;
        // Difference folded into [-180, 180), e.g. 350 and 10 are 20 apart.
        float difference = ((location.getBearing() - geoSpot.getBearing()) % 360 + 540) % 360 - 180;
        return Math.abs(difference) <= BEARING_TOLERANCE_DEGREES;
    }

    public interface GeoSpotDetectionListener {
        void onGeoSpotDetected(GeoSpot geoSpot, Location location);
    }
}
