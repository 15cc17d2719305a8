/*
 * Stand-in for Google Play services' PlacePhotoMetadataBuffer, which does not run here: the photo
 * entries of a place in places.json (see Places).
 */
package com.google.android.gms.location.places;

import java.util.List;

public class PlacePhotoMetadataBuffer {
    private final List<PlacePhotoMetadata> _photos;

    PlacePhotoMetadataBuffer(List<PlacePhotoMetadata> photos) {
        _photos = photos;
    }

    public int getCount() {
        return _photos.size();
    }

    public PlacePhotoMetadata get(int position) {
        return _photos.get(position);
    }
}
