/*
 * Stand-in for Google Play services' PlaceBuffer, which does not run here: the places a
 * GeoDataApi.getPlaceById call found (see Places).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer implements Result {
    private final Status _status;
    private final List<Place> _places;

    PlaceBuffer(Status status, List<Place> places) {
        _status = status;
        _places = places;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public int getCount() {
        return _places.size();
    }

    public Place get(int position) {
        return _places.get(position);
    }

    public void release() {
        _places.clear();
    }
}
