/*
 * Stand-in for the Maps SDK's LocationSource (Google Play services; see README): a source of
 * positions for the map stand-in's my-location layer.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
