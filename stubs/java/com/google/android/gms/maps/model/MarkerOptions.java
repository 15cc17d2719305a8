/*
 * Stand-in for the Maps SDK's MarkerOptions (Google Play services; see README). A null icon means
 * the default pin, and the anchor defaults to the bottom centre, as in the real SDK.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng _position;
    BitmapDescriptor _icon;
    String _title;
    String _snippet;
    float _alpha = 1;
    float _anchorU = 0.5f;
    float _anchorV = 1;
    float _rotation;
    boolean _visible = true;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        _snippet = snippet;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        _alpha = alpha;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        _rotation = rotation;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        _visible = visible;
        return this;
    }
}
