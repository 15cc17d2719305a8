/*
 * Stand-in for the Maps SDK's UiSettings (Google Play services; see README): the map stand-in
 * draws no controls, it keeps the setting.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean _myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        _myLocationButtonEnabled = enabled;
    }
}
