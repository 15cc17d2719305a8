/*
 * Stand-in for the Maps SDK's LatLngBounds (Google Play services; see README): a latitude range
 * and a longitude range that may cross the antimeridian (west > east), built as the real Builder
 * does, extending the longitude range on the side that keeps it smaller.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude)
            throw new IllegalArgumentException("southern latitude exceeds northern latitude");
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    static boolean containsLongitude(double west, double east, double lng) {
        return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
    }

    public static final class Builder {
        private double _south = Double.POSITIVE_INFINITY, _north = Double.NEGATIVE_INFINITY;
        private double _west = Double.NaN, _east = Double.NaN;

        public Builder include(LatLng point) {
            _south = Math.min(_south, point.latitude);
            _north = Math.max(_north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(_west)) {
                _west = lng;
                _east = lng;
            } else if (!containsLongitude(_west, _east, lng)) {
                // extend towards the nearer side, as the real builder does
                if (((_west - lng) % 360 + 360) % 360 < ((lng - _east) % 360 + 360) % 360)
                    _west = lng;
                else
                    _east = lng;
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(_west))
                throw new IllegalStateException("no included points");
            return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
        }
    }
}
