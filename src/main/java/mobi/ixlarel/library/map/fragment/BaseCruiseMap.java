/*
 * Map page that follows the device. While it is resumed and has fine location permission, it
 * requests high-accuracy fixes every second. Each fix moves the camera to that position at street
 * zoom, untilted, with the map turned to the fix's bearing. onPause stops the updates.
 */
package mobi.ixlarel.library.map.fragment;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixlarel.library.location.component.LocationSystem;

/**
 * A map following the location while the page is shown: the camera centres each fix, turned to
 * the direction of travel.
 */
public class BaseCruiseMap extends BaseMap implements LocationSystem.LocationUpdatedListener {
    private static final float CRUISE_ZOOM = 17;

    private LocationSystem _locationSystem;

    @Override
    public void onResume() {
        super.onResume();
        if (!LocationSystem.isLocationPermissionDenied(getContext())) {
            _locationSystem = new LocationSystem(getContext());
            // Interval and fastest interval are both 1000 ms. This fragment is the listener, so
            // fixes reach it on the main thread.
            _locationSystem.startUpdates(1000, 1000, true, this);
        }
    }

    @Override
    public void onPause() {
        if (_locationSystem != null)
            _locationSystem.stopUpdates();
        super.onPause();
    }

    @Override
    public void onLocationUpdated(Location location) {
        // A fix can arrive before onMapReady has set the map, and such fixes are dropped.
        if (_map != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            _map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, CRUISE_ZOOM, 0, location.getBearing())));
        }
    }
}
