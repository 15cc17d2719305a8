/*
 * Stand-in for Google Play services' PlacePhotoMetadataResult, which does not run here (see
 * Places).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Pairs a status with a photo buffer, both returned as given.
 */
public class PlacePhotoMetadataResult implements Result {
    private final Status _status;
    private final PlacePhotoMetadataBuffer _photoMetadata;

    PlacePhotoMetadataResult(Status status, PlacePhotoMetadataBuffer photoMetadata) {
        _status = status;
        _photoMetadata = photoMetadata;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public PlacePhotoMetadataBuffer getPhotoMetadata() {
        return _photoMetadata;
    }
}
