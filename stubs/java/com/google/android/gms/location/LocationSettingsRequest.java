/*
 * Stand-in for Google Play services' LocationSettingsRequest: the location requests whose
 * providers the settings client stand-in checks.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Built requests share the builder's list, so later additions appear in them too.
 */
public final class LocationSettingsRequest {
    private final List<LocationRequest> _requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        _requests = requests;
    }

    public List<LocationRequest> getLocationRequests() {
        return _requests;
    }

    public static final class Builder {
        private final List<LocationRequest> _requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            _requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(_requests);
        }
    }
}
