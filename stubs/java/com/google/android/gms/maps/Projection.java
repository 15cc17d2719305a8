/*
 * Stand-in for the Maps SDK's Projection (Google Play services; see README): the region the map
 * stand-in's camera shows, worked out by GoogleMap from the camera and the view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion _visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        _visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return _visibleRegion;
    }
}
