/*
 * Stand-in for Google Play services' PlacePhotoMetadata, which does not run here: a photo entry of
 * a place in places.json (see Places).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PlacePhotoMetadata {
    PendingResult<PlacePhotoResult> getPhoto(GoogleApiClient client);
}
