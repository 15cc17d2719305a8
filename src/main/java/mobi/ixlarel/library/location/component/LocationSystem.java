/*
 * Wraps the fused location provider for one context. checkLocationService asks whether the device
 * settings allow high-accuracy fixes. startUpdates registers a single callback that passes each
 * fix to a listener on the main looper, and stopUpdates removes it. getLastKnownLocation fetches
 * one cached fix. The only state shared between calls is the callback of the running request,
 * which startUpdates replaces and stopUpdates clears, so at most one update request per instance
 * is live. isLocationPermissionDenied is a static check that callers make before starting
 * anything.
 */
package mobi.ixlarel.library.location.component;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import mobi.ixlarel.library.core.utils.Utils;

/**
 * Fused location wrapper. Listeners are called on the main thread.
 */
public class LocationSystem {
    private Context _context;
    private FusedLocationProviderClient _fusedLocationClient;
    /**
     * The callback of the running request, or null when none runs. removeLocationUpdates needs
     * this same object to cancel that request.
     */
    private LocationCallback _locationCallback;

    public LocationSystem(Context context) {
        _context = context;
        _fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public static boolean isLocationPermissionDenied(Context context) {
        // Only ACCESS_FINE_LOCATION is checked, and any result other than granted counts as
        // denied.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks that the location settings allow high accuracy updates. A failure that cannot be
     * resolved is only logged.
     */
    public void checkLocationService(final LocationServiceListener listener) {
        // This request only describes the accuracy to test; it starts no updates.
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .build();
        LocationServices.getSettingsClient(_context).checkLocationSettings(request)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        listener.onSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A resolvable failure carries a resolution the caller can show so the
                        // user can change settings. Any other failure calls neither listener
                        // method.
                        if (e instanceof ResolvableApiException)
                            listener.onResolutionRequired((ResolvableApiException) e);
                        else
                            Utils.log(_context, "Location settings check failed: " + e);
                    }
                });
    }

    /**
     * Replaces the updates this instance started before.
     */
    public void startUpdates(long intervalMillis, long fastestIntervalMillis, boolean highAccuracy, final LocationUpdatedListener listener) {
        // Removing the previous callback first keeps one request per instance. Without this step
        // the old callback would stay registered and its listener would keep getting fixes.
        stopUpdates();
        LocationRequest request = LocationRequest.create()
                .setInterval(intervalMillis)
                .setFastestInterval(fastestIntervalMillis)
                .setPriority(highAccuracy ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Each call makes a new callback object, so stopUpdates removes exactly this request.
        _locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                // A result can batch several fixes, and each one goes to the listener in the order
                // given.
                for (Location location : result.getLocations())
                    listener.onLocationUpdated(location);
            }
        };
        // The main looper makes onLocationResult, and so the listener, run on the main thread.
        _fusedLocationClient.requestLocationUpdates(request, _locationCallback, Looper.getMainLooper());
    }

    public void stopUpdates() {
        if (_locationCallback != null) {
            _fusedLocationClient.removeLocationUpdates(_locationCallback);
            // Clearing the field makes a second stopUpdates call do nothing.
            _locationCallback = null;
        }
    }

    /**
     * The location may be null when none is known yet.
     */
    public void getLastKnownLocation(final LastKnownLocationListener listener) {
        // Only success is handled, so if the task fails the listener is never called.
        _fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                listener.onLastKnownLocationUpdated(location);
            }
        });
    }

    public interface LocationServiceListener {
        void onSuccess();

        void onResolutionRequired(ResolvableApiException e);
    }

    public interface LocationUpdatedListener {
        void onLocationUpdated(Location location);
    }

    public interface LastKnownLocationListener {
        void onLastKnownLocationUpdated(Location location);
    }
}
