/*
 * Stand-in for Google Play services' LocationResult: the fixes of one delivery of the fused
 * location stand-in.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> _locations;

    private LocationResult(List<Location> locations) {
        _locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return _locations;
    }
}
