/*
 * A ClusterManager for ClusterMarkers. Its renderer copies each item's shown icon, anchors,
 * rotation and visibility into the marker options. It then stores the marker on the item and fires
 * a one-time listener registered through addItem. The bound overloads reduce items to positions
 * and move or animate the camera to a box around them, padding pixels from the map's edges.
 */
package mobi.ixlarel.library.map.object;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * ClusterManager of ClusterMarkers: items are drawn with their own icons, anchors, rotation and
 * visibility, and the camera can be fitted to items or positions.
 */
public class ClusterMarkerManager extends ClusterManager<ClusterMarker> {
    private GoogleMap _map;
    private int _padding;
    /**
     * Pending listeners, keyed by item identity because ClusterMarker does not override equals. An
     * entry leaves the map when its item is first rendered on its own.
     */
    private HashMap<ClusterMarker, ClusterListener> _clusterListeners = new HashMap<>();

    /**
     * padding is kept between the fitted positions and the map's edges.
     */
    public ClusterMarkerManager(Context context, GoogleMap map, int padding) {
        super(context, map);
        _map = map;
        _padding = padding;
        // Replaces the default renderer so that items are drawn with their own settings.
        setRenderer(new Renderer(context, map));
    }

    /**
     * The listener hears once, when the item's own marker has been rendered.
     */
    public void addItem(ClusterMarker item, ClusterListener listener) {
        // The listener is stored before the item is added, so it is already in place whenever the
        // item is rendered.
        _clusterListeners.put(item, listener);
        addItem(item);
    }

    /**
     * Fits the camera to all items.
     */
    public void bound(boolean animate) {
        // Fits to every item the algorithm holds, whether it is drawn in a cluster or alone.
        bound(getAlgorithm().getItems(), animate);
    }

    public void bound(Collection<ClusterMarker> items, boolean animate) {
        List<LatLng> positions = new ArrayList<>();
        for (ClusterMarker item : items)
            positions.add(item.getPosition());
        bound(positions, animate);
    }

    /**
     * Without positions the camera stays.
     */
    public void bound(List<LatLng> positions, boolean animate) {
        // An empty LatLngBounds.Builder cannot build bounds, so with no positions the camera is
        // left as it is.
        if (positions.isEmpty())
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng position : positions)
            builder.include(position);
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), _padding);
        if (animate)
            _map.animateCamera(update);
        else
            _map.moveCamera(update);
    }

    public interface ClusterListener {
        void onAdded(ClusterMarker clusterMarker);
    }

    class Renderer extends DefaultClusterRenderer<ClusterMarker> {
        Renderer(Context context, GoogleMap map) {
            super(context, map, ClusterMarkerManager.this);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
            // Uses the icon for the current selection state, so a selected item still shows its
            // focus icon when it is rendered again.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getShownIcon()))
                    .anchor(item._anchorU, item._anchorV)
                    .rotation(item._rotation)
                    .visible(item._visible);
        }

        @Override
        protected void onClusterItemRendered(ClusterMarker item, Marker marker) {
            // From here on, the item's setters act on this marker directly.
            item._marker = marker;
            // remove makes the listener fire only once, and an item added without a listener gets
            // no callback.
            ClusterListener listener = _clusterListeners.remove(item);
            if (listener != null)
                listener.onAdded(item);
        }
    }
}
