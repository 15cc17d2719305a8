/*
 * Stand-in for Google Play services' fused location provider. Play services does not run here
 * (README), so requests go on to the framework's LocationManager: high accuracy listens to the GPS
 * provider, any other priority to the network provider. A run feeds fixes to that provider (under
 * Robolectric: shadowOf(locationManager).simulateLocation(location)).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager _locationManager;
    private final Map<LocationCallback, LocationListener> _listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        _listeners.put(callback, listener);
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        _locationManager.requestLocationUpdates(provider, request.getInterval(), 0, listener, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = _listeners.remove(callback);
        if (listener != null)
            _locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    /** The newer of the GPS and network providers' last fixes, or null when neither has one. */
    public Task<Location> getLastLocation() {
        Location gps = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return Tasks.forResult(gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps);
    }
}
