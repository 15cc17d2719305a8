/*
 * Stand-in for Google Play services' PlacePhotoResult, which does not run here: a plain
 * placeholder bitmap of the photo's size (see Places).
 */
package com.google.android.gms.location.places;

import android.graphics.Bitmap;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlacePhotoResult implements Result {
    private final Status _status;
    private final Bitmap _bitmap;

    PlacePhotoResult(Status status, Bitmap bitmap) {
        _status = status;
        _bitmap = bitmap;
    }

    @Override
    public Status getStatus() {
        return _status;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }
}
