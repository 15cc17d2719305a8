/*
 * Once the map's initial location is known, gathers the default and custom checkpoints and
 * flattens each one, together with its alertpoints, into one list of GeoSpot. It adds a marker for
 * every spot within the range argument of that location, then centres the camera on the location
 * at a fixed zoom.
 */
package mobi.ixlarel.trafficalert.module.fragment_debug;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

/**
 * Debug page: a marker for each default and custom spot (checkpoints and their alertpoints) within
 * ARGS_RANGE_KM of the location, titled with the spot's id.
 */
public class TestGeoSpotInRangeMap extends BaseMap {
    /**
     * Argument key for a range in whole kilometres, read with getInt, so a missing key gives 0 and
     * only spots at the exact location would pass.
     */
    public static final String ARGS_RANGE_KM = "ARGS_RANGE_KM";
    private static final float ZOOM = 10;

    @Override
    protected void onInitLocationReady(LatLng initLocation) {
        super.onInitLocationReady(initLocation);

        // Default checkpoints come first, then custom ones, both copied into a new list.
        List<Checkpoint> checkpoints = new ArrayList<>();
        checkpoints.addAll(ModApp.DefaultAlert.getCheckpoints());
        checkpoints.addAll(ModApp.CustomAlertDB.getCheckpoints());

        List<GeoSpot> spots = new ArrayList<>();
        for (Checkpoint checkpoint : checkpoints) {
            // Checkpoint and Alertpoint are both added as GeoSpot, so each alertpoint gets its own
            // marker beside its checkpoint's.
            spots.add(checkpoint);
            for (Alertpoint alertpoint : checkpoint.getAlertpoints())
                spots.add(alertpoint);
        }

        // Multiplying by 1000.0 makes the result a double, e.g. 5 km becomes 5000.0 m, with no int
        // overflow.
        double rangeMeters = getArguments().getInt(ARGS_RANGE_KM) * 1000.0;
        for (GeoSpot spot : spots) {
            // Great-circle distance in metres; <= keeps a spot lying exactly on the edge of the
            // range.
            if (SphericalUtil.computeDistanceBetween(initLocation, spot.getPosition()) <= rangeMeters)
                _map.addMarker(new MarkerOptions().position(spot.getPosition()).title(spot.getId()));
        }

        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(initLocation, ZOOM));
    }
}
