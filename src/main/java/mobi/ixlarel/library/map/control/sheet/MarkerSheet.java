package mobi.ixlarel.library.map.control.sheet;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.map.object.ClusterMarker;

/**
 * Sheet of the given layout for a marker. The marker shown is the selected one; getMarker() is
 * null while the sheet is hidden.
 */
public class MarkerSheet extends Sheet {
    protected ClusterMarker _marker;
    private GoogleMap _map;

    public MarkerSheet(Fragment fragment, LayoutInflater inflater, View sheetContainer, int sheetLayoutResId) {
        super(fragment.getContext(), inflater, sheetContainer, sheetLayoutResId);
    }

    /**
     * Shows the sheet with its main button for the marker and centres it in the map area above the
     * peeking sheet, padding px clear of it. The marker then takes the selection from the one shown
     * before.
     */
    public void show(GoogleMap map, int peekHeight, boolean displayCompletely, ClusterMarker marker, int padding) {
        if (_marker != null && _marker != marker)
            _marker.deselect();
        _marker = marker;
        _map = map;

        show(peekHeight, true, displayCompletely);
        map.setPadding(0, 0, 0, peekHeight + padding);
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.select();
    }

    public ClusterMarker getMarker() {
        return _marker;
    }

    @Override
    public void hide() {
        if (_marker != null) {
            _marker.deselect();
            _marker = null;
        }
        if (_map != null)
            _map.setPadding(0, 0, 0, 0);
        super.hide();
    }

    @Override
    public boolean onBackKeyPressed() {
        if (isHidden())
            return false;
        hide();
        return true;
    }
}
