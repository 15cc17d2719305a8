/*
 * Stand-in for Google Play services' LocationRequest: the interval and priority asked of the fused
 * location provider (FusedLocationProviderClient here hands them on to the framework's
 * LocationManager).
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long _interval;
    private long _fastestInterval;
    private int _priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        _interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        _fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        _priority = priority;
        return this;
    }

    public long getInterval() {
        return _interval;
    }

    public int getPriority() {
        return _priority;
    }
}
