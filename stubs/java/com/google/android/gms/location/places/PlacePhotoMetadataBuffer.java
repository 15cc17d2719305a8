/*
 * Stand-in for Google Play services' PlacePhotoMetadataBuffer, which does not run here: the photo
 * entries of a place in places.json (see Places).
 */
package com.google.android.gms.location.places;

import java.util.Collections;
import java.util.List;

public class PlacePhotoMetadataBuffer {
    private List<PlacePhotoMetadata> _photos;

    PlacePhotoMetadataBuffer(List<PlacePhotoMetadata> photos) {
        _photos = photos;
    }

    public int getCount() {
        return _photos.size();
    }

    public PlacePhotoMetadata get(int position) {
        return _photos.get(position);
    }

    /**
     * Frees the entries: the buffer is empty afterwards.
     */
    public void release() {
        _photos = Collections.emptyList();
    }
}
