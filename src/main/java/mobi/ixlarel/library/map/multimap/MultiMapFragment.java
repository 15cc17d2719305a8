/*
 * Holds one SingleMapFragment per container in MAP_IDS and registers itself for each map's ready
 * and camera-change events, keyed by map name. When a map is ready it is stored, and any map other
 * than the overview is zoomed in on its current target. When the overview's camera changes, every
 * other stored map moves to the same target at its own zoom, so the close-ups follow the overview.
 */
package mobi.ixlarel.library.map.multimap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;
import java.util.Map;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.map.R;

/**
 * Maps side by side on the location, one SingleMapFragment each, named by their container's
 * resource id. The left map is the overview; the others show a close-up of its centre and follow
 * it when it moves.
 */
public class MultiMapFragment extends BaseFragment implements SingleMapFragment.OnMapReadyListener, SingleMapFragment.OnMapChangeListener {
    private static final int[] MAP_IDS = { R.id.map_left, R.id.map_right };
    private static final String OVERVIEW_MAP = "map_left";
    private static final float CLOSE_UP_ZOOM = 16;

    /**
     * Holds only the maps that have reported ready. A map that is not ready yet is not moved when
     * the overview changes.
     */
    private Map<String, GoogleMap> _maps = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multimap, container, false);

        for (int mapId : MAP_IDS) {
            // A child fragment restored by the fragment manager is reused rather than added again.
            SingleMapFragment mapFragment = (SingleMapFragment) getChildFragmentManager().findFragmentById(mapId);
            if (mapFragment == null) {
                mapFragment = new SingleMapFragment();
                getChildFragmentManager().beginTransaction().add(mapId, mapFragment).commit();
            }
            // Listeners are set on new and restored fragments alike.
            mapFragment.setOnMapReadyListener(this);
            mapFragment.setOnMapChangeListener(this);
        }

        return view;
    }

    @Override
    public void onMapReady(String mapId, GoogleMap map) {
        _maps.put(mapId, map);
        if (!mapId.equals(OVERVIEW_MAP))
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, CLOSE_UP_ZOOM));
    }

    @Override
    public void onMapChange(String mapId, CameraPosition cameraPosition) {
        // Only the overview drives the others. A close-up's own camera changes, including the
        // moves made below, are not passed on.
        if (!mapId.equals(OVERVIEW_MAP))
            return;

        for (Map.Entry<String, GoogleMap> entry : _maps.entrySet()) {
            if (!entry.getKey().equals(OVERVIEW_MAP))
                entry.getValue().moveCamera(CameraUpdateFactory.newLatLng(cameraPosition.target));
        }
    }
}
