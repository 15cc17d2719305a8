/*
 * Stand-in for the Maps SDK's Marker (Google Play services; see README). It keeps its state and
 * stays in the map stand-in's marker list until removed; only one marker of a map shows its info
 * window at a time. Nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> _mapMarkers;
    private LatLng _position;
    private BitmapDescriptor _icon;
    private String _title;
    private String _snippet;
    private float _alpha;
    private float _anchorU, _anchorV;
    private float _infoWindowAnchorU = 0.5f, _infoWindowAnchorV = 0;
    private float _rotation;
    private float _zIndex;
    private boolean _visible;
    private boolean _flat;
    private boolean _infoWindowShown;
    private Object _tag;

    /** Made by the map stand-in, which hands over its marker list. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        _mapMarkers = mapMarkers;
        _position = options._position;
        _icon = options._icon;
        _title = options._title;
        _snippet = options._snippet;
        _alpha = options._alpha;
        _anchorU = options._anchorU;
        _anchorV = options._anchorV;
        _rotation = options._rotation;
        _visible = options._visible;
        mapMarkers.add(this);
    }

    public void remove() {
        _infoWindowShown = false;
        _mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setPosition(LatLng position) {
        _position = position;
    }

    public String getTitle() {
        return _title;
    }

    public void setIcon(BitmapDescriptor icon) {
        _icon = icon;
    }

    public void setAnchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
    }

    public void setInfoWindowAnchor(float u, float v) {
        _infoWindowAnchorU = u;
        _infoWindowAnchorV = v;
    }

    public float getRotation() {
        return _rotation;
    }

    public void setRotation(float rotation) {
        _rotation = rotation;
    }

    public void setFlat(boolean flat) {
        _flat = flat;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
        if (!visible)
            _infoWindowShown = false;
    }

    public void setZIndex(float zIndex) {
        _zIndex = zIndex;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    /** Shown only for a marker on the map with a title; hides any other marker's window. */
    public void showInfoWindow() {
        if (!_mapMarkers.contains(this) || _title == null)
            return;
        for (Marker marker : _mapMarkers)
            marker._infoWindowShown = false;
        _infoWindowShown = true;
    }

    public void hideInfoWindow() {
        _infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return _infoWindowShown;
    }
}
