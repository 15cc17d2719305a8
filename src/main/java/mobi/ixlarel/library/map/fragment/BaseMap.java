package mobi.ixlarel.library.map.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.map.R;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.object.ClusterMarkerManager;

/**
 * A page holding a map. Once the map is ready its markers go through _clusterManager and the
 * map's events reach the protected hooks. With location permission the map shows the location,
 * and the last known one is passed to onInitLocationReady.
 */
public class BaseMap extends BaseFragment implements OnMapReadyCallback {
    private static final int PADDING_DP = 40;

    protected GoogleMap _map;
    protected ClusterMarkerManager _clusterManager;
    protected int _padding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.base_map, container, false);
        _padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);

        // A page coming back from the back stack keeps its map fragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.map, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);

        return _rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;

        _clusterManager = new ClusterMarkerManager(getContext(), _map, _padding);
        _clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterMarker>() {
            @Override
            public boolean onClusterItemClick(ClusterMarker clusterMarker) {
                return OnMarkerClick(clusterMarker);
            }
        });
        _map.setOnCameraIdleListener(_clusterManager);
        _map.setOnMarkerClickListener(_clusterManager);

        _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                OnMapClick(latLng);
            }
        });
        _map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                OnMapLongClick(latLng);
            }
        });
        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OnMapLoaded();
            }
        });

        if (!LocationSystem.isLocationPermissionDenied(getContext())) {
            _map.setMyLocationEnabled(true);
            new LocationSystem(getContext()).getLastKnownLocation(new LocationSystem.LastKnownLocationListener() {
                @Override
                public void onLastKnownLocationUpdated(Location location) {
                    if (location != null)
                        onInitLocationReady(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            });
        }
    }

    /**
     * The map has been laid out, so the camera can be fitted to bounds.
     */
    protected void OnMapLoaded() {
    }

    /**
     * A tap on a single item's marker. True consumes it; false lets the map centre the marker.
     */
    protected boolean OnMarkerClick(ClusterMarker clusterMarker) {
        return false;
    }

    protected void OnMapClick(LatLng position) {
    }

    protected void OnMapLongClick(LatLng position) {
    }

    protected void onInitLocationReady(LatLng initLocation) {
    }

    protected void showMessageBox(int resId) {
        new AlertDialog.Builder(getContext())
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
