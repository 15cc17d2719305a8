/*
 * Stand-in for Google Play services' LocationCallback: receives the fixes the fused location
 * stand-in passes on from the framework's LocationManager.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
