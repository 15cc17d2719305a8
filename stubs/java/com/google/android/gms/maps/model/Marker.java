/*
 * Stand-in for the Maps SDK's Marker (Google Play services; see README). It keeps the state that
 * is read back and stays in the map stand-in's marker list until removed. Nothing is drawn, so
 * icon, anchors, flatness, z-index and the info window are taken and not kept.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> _mapMarkers;
    private LatLng _position;
    private String _title;
    private float _rotation;
    private boolean _visible;
    private Object _tag;

    /** Made by the map stand-in, which hands over its marker list. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        _mapMarkers = mapMarkers;
        _position = options._position;
        _title = options._title;
        _rotation = options._rotation;
        _visible = options._visible;
        mapMarkers.add(this);
    }

    public void remove() {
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
    }

    public void setAnchor(float u, float v) {
    }

    public void setInfoWindowAnchor(float u, float v) {
    }

    public float getRotation() {
        return _rotation;
    }

    public void setRotation(float rotation) {
        _rotation = rotation;
    }

    public void setFlat(boolean flat) {
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public void setZIndex(float zIndex) {
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
