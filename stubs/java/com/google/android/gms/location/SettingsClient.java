/*
 * Stand-in for Google Play services' location settings client. It asks the framework's
 * LocationManager whether the provider each request needs is on (GPS for high accuracy, network
 * otherwise, as the fused location stand-in uses them); if one is off, the task fails with a
 * ResolvableApiException whose resolution opens the system location settings. A run turns providers
 * on or off through LocationManager (under Robolectric: shadowOf(locationManager).setProviderEnabled).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context _context;

    SettingsClient(Context context) {
        _context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) {
                PendingIntent resolution = PendingIntent.getActivity(_context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, provider + " location is off", resolution)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
