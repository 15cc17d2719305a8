/*
 * Hosts a Google map in a child fragment and, once the map is ready and both location permissions
 * are held, centres it on the device's last known location. The map gets a location source that
 * only records the listener the map hands it. The last known location from LocationSystem is
 * pushed through that listener, which draws the my-location dot. Only after that push are the
 * ready listener called and a camera listener wired to the change listener, both tagged with the
 * entry name of this fragment's view id.
 */
package mobi.ixlarel.library.map.multimap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.map.R;

public class SingleMapFragment extends Fragment {

    /**
     * The listener is read when the location arrives rather than here, so one set after
     * onCreateView but before the first fix is still called.
     */
    public void setOnMapReadyListener(OnMapReadyListener listener) {
        _mapReadyListener = listener;
    }

    public void setOnMapChangeListener(OnMapChangeListener listener) {
        _mapChangeListener = listener;
    }

    /**
     * Never called when either location permission is missing, when the last known location is
     * null, or when the map has not activated its location source.
     */
    OnMapReadyListener _mapReadyListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.single_map, container, false);

        // Added through the child fragment manager so the map follows this fragment's lifecycle.
        // It goes into the R.id.fragment container of the inflated layout; a recreated view gets
        // back the map fragment that the child manager kept.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragment, mapFragment).commit();
        }

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {

                // The built-in button is off; instead the camera is moved once to the last known
                // location below.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setTrafficEnabled(true);

                // Has no provider of its own: the map calls activate when the my-location layer is
                // enabled, and locations reach the map only through the stored listener.
                LocationSource locationSource = new LocationSource() {
                    @Override
                    public void activate(OnLocationChangedListener onLocationChangedListener) {
                        _locationSourceListener = onLocationChangedListener;
                    }

                    @Override
                    public void deactivate() {
                        _locationSourceListener = null;
                    }
                };

                googleMap.setLocationSource(locationSource);

                // Both permissions must be granted; otherwise the map gets no location layer and
                // neither listener is ever called.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    googleMap.setMyLocationEnabled(true);

                    //Report the last known location to the map's location source.
                    _locationSystem = new LocationSystem(getActivity());

                    _locationSystem.getLastKnownLocation(new LocationSystem.LastKnownLocationListener() {
                        @Override
                        public void onLastKnownLocationUpdated(Location location) {

                            // The listener is null before the map activates the source and again
                            // after deactivate; then the location is dropped and nothing further
                            // happens.
                            if (location != null) {
                                if (_locationSourceListener != null) {
                                    _locationSourceListener.onLocationChanged(location);
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

                                    // getResourceName gives "package:type/entry", so the text
                                    // after the slash is the entry, e.g. "app:id/leftMap" yields
                                    // "leftMap"; this needs the fragment to carry a real view id.
                                    String map_name = getResources().getResourceName(getId());
                                    final String idName = map_name.substring(map_name.indexOf("/") + 1);

                                    if (_mapReadyListener != null) {
                                        _mapReadyListener.onMapReady(idName, googleMap);
                                    }

                                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                        @Override
                                        public void onCameraChange(CameraPosition cameraPosition) {
                                            if (_mapChangeListener != null) {
                                                _mapChangeListener.onMapChange(idName, cameraPosition);
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    });

                }
            }
        });

        return view;
    }


    //Position Listeners
    LocationSource.OnLocationChangedListener _locationSourceListener;
    LocationSystem _locationSystem;
    OnMapChangeListener _mapChangeListener;

    public interface OnMapReadyListener {
        void onMapReady(String mapId, GoogleMap map);
    }

    public interface OnMapChangeListener {
        void onMapChange(String mapId, CameraPosition cameraPosition);
    }

}
