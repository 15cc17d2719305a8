/*
 * Stand-in for the Maps SDK's OnMapReadyCallback (Google Play services; see README).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
