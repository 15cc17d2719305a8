/*
 * Stand-in for the Maps SDK's Polyline (Google Play services; see README). It keeps its state and
 * stays in the map stand-in's polyline list until removed. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> _mapPolylines;
    private final List<LatLng> _points;
    private int _color;
    private boolean _clickable;
    private boolean _visible = true;
    private Object _tag;

    /** Made by the map stand-in, which hands over its polyline list. */
    public Polyline(List<Polyline> mapPolylines, PolylineOptions options) {
        _mapPolylines = mapPolylines;
        _points = new ArrayList<>(options._points);
        _color = options._color;
        _clickable = options._clickable;
        mapPolylines.add(this);
    }

    public void remove() {
        _mapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(_points);
    }

    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        _color = color;
    }

    public boolean isClickable() {
        return _clickable;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    /** Nothing is drawn, so the drawing order is not kept. */
    public void setZIndex(float zIndex) {
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }
}
