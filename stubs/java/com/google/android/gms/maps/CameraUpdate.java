/*
 * Stand-in for the Maps SDK's CameraUpdate (Google Play services; see README): a camera move,
 * worked out on the Web Mercator world (256 dp wide at zoom 0, zoom 2 to 21) against the size of
 * the map stand-in's view, as the real SDK does.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final CameraPosition _position;
    private final LatLng _target;
    private final float _zoom;
    private final LatLngBounds _bounds;
    private final int _padding;

    /** Either a whole position, a target with a zoom (NaN keeps the zoom) or bounds to fit. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        _position = position;
        _target = target;
        _zoom = zoom;
        _bounds = bounds;
        _padding = padding;
    }

    /** The camera after this update on a viewport of width x height px. */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (_position != null)
            return _position;
        if (_bounds == null)
            return new CameraPosition(_target, Float.isNaN(_zoom) ? current.zoom : _zoom, current.tilt, current.bearing);
        if (width <= 0 || height <= 0)
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        double west = x(_bounds.southwest.longitude), east = x(_bounds.northeast.longitude);
        if (east < west)
            east += 1;
        double north = y(_bounds.northeast.latitude), south = y(_bounds.southwest.latitude);
        double worldPixels = Math.min(Math.max(1, width - 2 * _padding) / (east - west), Math.max(1, height - 2 * _padding) / (south - north));
        float zoom = (float) Math.min(MAX_ZOOM, Math.max(MIN_ZOOM, Math.log(worldPixels / (256 * density)) / Math.log(2)));
        return new CameraPosition(point((west + east) / 2, (north + south) / 2), zoom, 0, 0);
    }

    /** World x (0..1, west to east) of a longitude. */
    static double x(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** World y (0..1, north to south) of a latitude. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng point(double x, double y) {
        return new LatLng(90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI))), (x - 0.5) * 360);
    }
}
