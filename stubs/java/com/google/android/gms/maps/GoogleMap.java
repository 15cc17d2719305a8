/*
 * Stand-in for the Maps SDK's GoogleMap (Google Play services, which does not run here; see
 * README). It keeps the markers, polylines, camera and listeners of a map shown in a view, and
 * works out camera moves and the visible region from that view's size. It draws nothing of the
 * map itself. A run plays the user's part through tapMarker, tapMap, longPressMap and
 * tapPolyline, and reads what is on the map through getMarkers and getPolylines.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final View _view;
    private final List<Marker> _markers = new ArrayList<>();
    private final List<Polyline> _polylines = new ArrayList<>();
    private final UiSettings _uiSettings = new UiSettings();
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM, 0, 0);
    private int _paddingLeft, _paddingTop, _paddingRight, _paddingBottom;
    private boolean _myLocationEnabled;
    private LocationSource _locationSource;

    private OnMarkerClickListener _markerClickListener;
    private OnMapClickListener _mapClickListener;
    private OnMapLongClickListener _mapLongClickListener;
    private OnPolylineClickListener _polylineClickListener;
    private OnCameraChangeListener _cameraChangeListener;
    private OnCameraIdleListener _cameraIdleListener;

    /** A map shown in the given view (SupportMapFragment's). */
    public GoogleMap(View view) {
        _view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(_markers, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(_polylines, options);
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    /** The camera target is the centre of the padded area. */
    public void moveCamera(CameraUpdate update) {
        _camera = update.apply(_camera, _view.getWidth() - _paddingLeft - _paddingRight,
                _view.getHeight() - _paddingTop - _paddingBottom, _view.getResources().getDisplayMetrics().density);
        if (_cameraChangeListener != null)
            _cameraChangeListener.onCameraChange(_camera);
        if (_cameraIdleListener != null)
            _cameraIdleListener.onCameraIdle();
    }

    /** Nothing is drawn, so the camera reaches the end of the animation at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _paddingLeft = left;
        _paddingTop = top;
        _paddingRight = right;
        _paddingBottom = bottom;
    }

    /** The whole view's region around the camera (bearing and tilt are not drawn, so ignored). */
    public Projection getProjection() {
        double scale = 256 * _view.getResources().getDisplayMetrics().density * Math.pow(2, _camera.zoom);
        double x = CameraUpdate.x(_camera.target.longitude) + (_paddingRight - _paddingLeft) / 2.0 / scale;
        double y = CameraUpdate.y(_camera.target.latitude) + (_paddingBottom - _paddingTop) / 2.0 / scale;
        double halfWidth = _view.getWidth() / 2.0 / scale, halfHeight = _view.getHeight() / 2.0 / scale;
        LatLng nearLeft = CameraUpdate.point(x - halfWidth, y + halfHeight);
        LatLng farRight = CameraUpdate.point(x + halfWidth, y - halfHeight);
        return new Projection(new VisibleRegion(nearLeft, CameraUpdate.point(x + halfWidth, y + halfHeight),
                CameraUpdate.point(x - halfWidth, y - halfHeight), farRight, new LatLngBounds(nearLeft, farRight)));
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    /** Nothing of the map is drawn, traffic included. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** The my-location layer takes its positions from the source while it is enabled. */
    public void setLocationSource(LocationSource source) {
        if (_myLocationEnabled && _locationSource != null)
            _locationSource.deactivate();
        _locationSource = source;
        if (_myLocationEnabled)
            activateLocationSource();
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == _myLocationEnabled)
            return;
        _myLocationEnabled = enabled;
        if (enabled)
            activateLocationSource();
        else if (_locationSource != null)
            _locationSource.deactivate();
    }

    private void activateLocationSource() {
        if (_locationSource != null) {
            _locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        _mapLongClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        _polylineClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        _cameraIdleListener = listener;
    }

    /** Called once the view has been attached and laid out (nothing else is loaded). */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            _view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    // ------------------------------------------------ the user's part, played by a run

    /** Markers on the map, shown or hidden. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(_markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(_polylines);
    }

    /** A tap on a marker: the listener, else by default the camera moves to it and its info window opens. */
    public void tapMarker(Marker marker) {
        if (_markerClickListener != null && _markerClickListener.onMarkerClick(marker))
            return;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    /** A tap on the map away from markers closes the open info window. */
    public void tapMap(LatLng point) {
        for (Marker marker : _markers)
            marker.hideInfoWindow();
        if (_mapClickListener != null)
            _mapClickListener.onMapClick(point);
    }

    public void longPressMap(LatLng point) {
        if (_mapLongClickListener != null)
            _mapLongClickListener.onMapLongClick(point);
    }

    /** Only a clickable polyline takes a tap. */
    public void tapPolyline(Polyline polyline) {
        if (polyline.isClickable() && _polylineClickListener != null)
            _polylineClickListener.onPolylineClick(polyline);
    }

    // ------------------------------------------------ listeners

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    /** @deprecated as in the real SDK; OnCameraIdleListener replaces it. */
    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Implemented by android-maps-utils' MarkerManager and ClusterManager. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
