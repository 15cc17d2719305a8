/*
 * Map of the checkpoints of ModApp.DefaultAlert, drawn as clustered markers, with a bottom sheet
 * for the tapped one. Markers are added once the map is ready. A marker tap selects the marker and
 * opens the sheet, while a map tap or the back key hides it.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.control.AlertLocationSheet;
import mobi.ixlarel.trafficalert.module.object.AlertClusterMarker;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

public class ModAlertMap extends BaseMap {

    AlertLocationSheet _alertSheet;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Built on the view returned by BaseMap so it attaches to that layout. onBackKeyPressed
        // reads it, so it has to exist before any back press.
        _alertSheet = new AlertLocationSheet(this, inflater, view);

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Adds one cluster item per checkpoint; an alert with no checkpoints leaves the map
        // without markers.
        for (Checkpoint checkpoint: ModApp.DefaultAlert.getCheckpoints()) {
            AlertClusterMarker marker = new AlertClusterMarker(getContext(), checkpoint);
            _clusterManager.addItem(marker);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // An open sheet takes the back press first; only when it is hidden does the back key go on
        // to the base class.
        if (!_alertSheet.isHidden()) {
            _alertSheet.hide();
            return true;
        }

        return super.onBackKeyPressed();
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();

        _clusterManager.bound(true);
    }

    @Override
    protected boolean OnMarkerClick(ClusterMarker item) {
        super.OnMarkerClick(item);

        item.select();

        _alertSheet.show(_map, item, _padding);

        return false;
    }

    @Override
    protected void OnMapClick(LatLng position) {
        super.OnMapClick(position);

        _alertSheet.hide();
    }
}
