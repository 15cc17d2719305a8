/*
 * Stand-in for the Maps SDK's BitmapDescriptor (Google Play services; see README): the image a
 * marker shows.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap _bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        _bitmap = bitmap;
    }
}
