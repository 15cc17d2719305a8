/*
 * Stand-in for the Maps SDK's PolylineOptions (Google Play services; see README).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> _points = new ArrayList<>();
    int _color = 0xff000000;
    boolean _clickable;

    public PolylineOptions add(LatLng point) {
        _points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points)
            _points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        _color = color;
        return this;
    }

    public PolylineOptions clickable(boolean clickable) {
        _clickable = clickable;
        return this;
    }
}
