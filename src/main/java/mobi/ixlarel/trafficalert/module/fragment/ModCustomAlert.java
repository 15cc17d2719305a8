/*
 * Edits the user's custom alerts on a map. A checkpoint is a stored road position, and an
 * alertpoint is a stored road position tied to one checkpoint by a computed route. OnMapLoaded
 * reads ModApp.CustomAlertDB, builds a CheckpointMarker for each checkpoint and a hidden
 * AlertpointMarker for each of its alertpoints, and hands them all to the cluster manager. A long
 * press snaps the spot to a road through Direction, then creates either a checkpoint or, when a
 * checkpoint is selected in the sheet, an alertpoint routed to it. Marker add, update and remove
 * calls write through to CustomAlertDB, and SettingSheet edits the selected checkpoint's type and
 * speed limit or removes the selected marker.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsRoute;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.map.control.sheet.MarkerSheet;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.object.ClusterMarkerManager;
import mobi.ixlarel.library.map.utils.Direction;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

public class ModCustomAlert extends BaseMap {
    /**
     * Road-snapping and routing helper. It is built in onCreate because it needs a context.
     */
    private Direction _direction;
    /**
     * Bottom sheet holding the selected marker. OnMapLongClick reads that marker to decide what a
     * long press creates.
     */
    private SettingSheet _settingSheet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _direction = new Direction(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        _settingSheet = new SettingSheet(this, inflater, rootView, R.layout.sheet_custom_alert);
        return rootView;
    }

    @Override
    protected void onInitLocationReady(LatLng initLocation) {
        super.onInitLocationReady(initLocation);
        // Moves the camera without animation to the first known location at zoom level 13.
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(initLocation, 13));
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();
        //render markers
        List<ClusterMarker> checkpointMarkers = new ArrayList<>();
        List<ClusterMarker> alertpointMarkers = new ArrayList<>();
        // Each alertpoint marker starts hidden and is linked to its checkpoint marker, so
        // selecting or deselecting the checkpoint can show or hide it.
        for (Checkpoint checkpoint : ModApp.CustomAlertDB.getCheckpoints()) {
            CheckpointMarker checkpointMarker = new CheckpointMarker(getContext(), checkpoint);
            for (Alertpoint alertpoint : checkpoint.getAlertpoints()) {
                AlertpointMarker alertpointMarker = new AlertpointMarker(getContext(), alertpoint);
                alertpointMarker.setVisible(false);
                checkpointMarker.getAlertpointMarkers().add(alertpointMarker);
                alertpointMarkers.add(alertpointMarker);
            }
            checkpointMarkers.add(checkpointMarker);
        }
        _clusterManager.addItems(checkpointMarkers);
        _clusterManager.addItems(alertpointMarkers);
        _clusterManager.cluster();
        // Both kinds of marker are clustered, but the view is fitted to checkpoint markers only.
        _clusterManager.bound(checkpointMarkers, true);

        // An empty custom database prompts the user to add a first checkpoint.
        if (checkpointMarkers.size() == 0) {
            showMessageBox(R.string.custom_guide_add_checkpoint);
        }
    }

    @Override
    protected void OnMapClick(LatLng position) {
        super.OnMapClick(position);
        // Tapping empty map closes the sheet and refits the view to all stored checkpoints, read
        // fresh from the database.
        _settingSheet.hide();
        List<LatLng> checkpointPositions = new ArrayList<>();
        for (Checkpoint checkpoint : ModApp.CustomAlertDB.getCheckpoints()) {
            checkpointPositions.add(checkpoint.getPosition());
        }
        _clusterManager.bound(checkpointPositions, true);
    }

    @Override
    protected void OnMapLongClick(LatLng position) {
        super.OnMapLongClick(position);

        // The new marker uses the snapped road position and bearing reported to the listener, not
        // the raw press position.
        _direction.getRoadPosition(position, new Direction.OnRoadPositionListener() {
            @Override
            public void onReady(Direction.RoadPosition roadPosition) {
                BaseMarker marker = null;
                BaseMarker selectedMarker = (BaseMarker) _settingSheet.getMarker();

                // With nothing selected, or with an alertpoint selected, a new checkpoint is made:
                // type NORMAL, speed limit 50, stored right away by add().
                if (selectedMarker == null || selectedMarker instanceof AlertpointMarker) {
                    // Add Checkpoint
                    marker = new CheckpointMarker(getContext(), new Checkpoint(roadPosition.position, roadPosition.bearing, Checkpoint.TYPES.NORMAL, 50));
                    marker.add();

                    // This check runs before the new marker reaches the cluster manager, so it
                    // reflects only markers that existed earlier.
                    if (_clusterManager.getMarkerCollection().getMarkers().size() == 0) {
                        showMessageBox(R.string.custom_guide_add_alertpoint);
                    }

                } else if (selectedMarker instanceof CheckpointMarker) {
                    // Add Alertpoint
                    CheckpointMarker checkpointMarker = (CheckpointMarker) _settingSheet.getMarker();
                    Checkpoint checkpoint = checkpointMarker.getCheckpoint();
                    // Routes from the pressed road position to the selected checkpoint and uses
                    // only the first route. An empty result leaves marker null, so nothing is
                    // stored or shown.
                    DirectionsRoute[] routes = _direction.getRoute(roadPosition.position, checkpoint.getPosition(), false);
                    if (routes.length > 0) {
                        DirectionsRoute route = routes[0];
                        // The route's distance and encoded overview polyline are stored with the
                        // alertpoint and later drive its line and its distance label.
                        long distanceInMeter = Direction.getDistance(route);
                        String polylineString = route.overviewPolyline.getEncodedPath();

                        Alertpoint alertpoint = new Alertpoint(roadPosition.position, roadPosition.bearing,
                                checkpoint,
                                distanceInMeter, polylineString);

                        marker = new AlertpointMarker(getContext(), alertpoint);
                        marker.add();
                        checkpointMarker.getAlertpointMarkers().add((AlertpointMarker) marker);

                        // animate camera
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // The camera fits the route's bounding box with 200 px padding.
                        builder.include(Direction.convertLatLng(route.bounds.northeast));
                        builder.include(Direction.convertLatLng(route.bounds.southwest));
                        _map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                    }
                }

                // The sheet opens only once the cluster manager reports the item added, so it
                // binds to the rendered marker. Without a route nothing was made.
                if (marker != null) {
                    _clusterManager.addItem(marker, new ClusterMarkerManager.ClusterListener() {
                        @Override
                        public void onAdded(ClusterMarker clusterMarker) {
                            _settingSheet.show(_map, clusterMarker);
                        }
                    });
                    _clusterManager.cluster();
                }
            }
        });
    }

    @Override
    protected boolean OnMarkerClick(ClusterMarker marker) {
        super.OnMarkerClick(marker);
        // Opening the sheet before select lets the sheet bind to the marker, and select then shows
        // the marker's linked alertpoints or route.
        _settingSheet.show(_map, marker);
        marker.select();
        return true;
    }

    // --------------------------- ALERT POINT MARKER
    class AlertpointMarker extends BaseMarker {
        /**
         * Route line from the alertpoint to its checkpoint. It is added hidden in the constructor,
         * and CheckpointMarker also shows, hides and removes it directly.
         */
        private Polyline _polyline;
        private Alertpoint _alertpoint;
        /**
         * Invisible helper marker at the route midpoint whose info window carries the route
         * length. It is set each time the marker is selected.
         */
        private Marker _distanceMarker;

        public AlertpointMarker(Context context, Alertpoint alertpoint) {
            super(context, alertpoint.getPosition(), R.drawable.ic_marker_spotalert);

            _alertpoint = alertpoint;
            // The marker icon is rotated by the alertpoint's road bearing.
            _rotation = alertpoint.getBearing();

            PolylineOptions options = new PolylineOptions();
            options.color(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            // The line is drawn at construction, so every alertpoint loaded from the database has
            // one, hidden until add or a select shows it.
            _polyline = ModCustomAlert.this._map.addPolyline(options.addAll(getRoutePositions()));
            _polyline.setVisible(false);
        }

        public List<LatLng> getRoutePositions() {
            return PolyUtil.decode(_alertpoint.getPolylineString());
        }

        @Override
        public void add() {
            // In this fragment, add is called only for alertpoints just created by a long press:
            // it stores the alertpoint and reveals its line.
            ModApp.CustomAlertDB.addAlertPoint(_alertpoint);
            _polyline.setVisible(true);
        }

        @Override
        public void remove() {
            // Deletes the database row and removes both map overlays. It then unlinks this marker
            // from every checkpoint marker the clustering algorithm holds, so a later checkpoint
            // select no longer touches it.
            ModApp.CustomAlertDB.deleteAlertPoint(_alertpoint.getId());
            _polyline.remove();
            _distanceMarker.remove();
            for (ClusterMarker item : ModCustomAlert.this._clusterManager.getAlgorithm().getItems()) {
                if (item instanceof CheckpointMarker)
                    ((CheckpointMarker) item).getAlertpointMarkers().remove(this);
            }
        }

        @Override
        public void select() {
            super.select();
            getMarker().setVisible(true);
            _polyline.setVisible(true);

            // draw dummy marker for showing distance, in place of the one drawn before
            if (_distanceMarker != null)
                _distanceMarker.remove();
            // The midpoint index is size / 2 in integer division, so 7 points give index 3. Alpha
            // 0 hides the helper marker itself, leaving only its info window, which shows the
            // distance in km; for example, 2500 m gives 2.5.
            List<LatLng> positions = PolyUtil.decode(_alertpoint.getPolylineString());
            _distanceMarker = ModCustomAlert.this._map.addMarker(new MarkerOptions()
                    .position(positions.get(Math.round(positions.size() / 2)))
                    .icon(null)
                    .alpha(0)
                    .anchor(0.5f, 0)
                    .title(String.format(getString(R.string.custom_polyline_km), _alertpoint.getDistanceInMeter() / 1000f)));

            _distanceMarker.showInfoWindow();
        }

        @Override
        public void deselect() {
            super.deselect();
            // Deselecting hides the alertpoint marker itself, not just its line, returning it to
            // the hidden state it was loaded in.
            getMarker().setVisible(false);
            _polyline.setVisible(false);
            _distanceMarker.remove();
        }
    }

    // ---------------------------CHECKPOINT MARKER
    class CheckpointMarker extends BaseMarker {
        private Checkpoint _checkpoint;
        /**
         * Alertpoint markers belonging to this checkpoint. OnMapLoaded and the long press add to
         * it, and AlertpointMarker.remove prunes it.
         */
        private List<AlertpointMarker> _alertpointMarkers = new ArrayList<>();

        public CheckpointMarker(Context context, Checkpoint checkpoint) {
            // The icon depends on the checkpoint type through getMarkerIconResId. The sheet swaps
            // it when the type changes.
            super(context, checkpoint.getPosition(), checkpoint.getMarkerIconResId(context));
            _checkpoint = checkpoint;
        }

        public Checkpoint getCheckpoint() {
            return _checkpoint;
        }

        public List<AlertpointMarker> getAlertpointMarkers() {
            return _alertpointMarkers;
        }

        @Override
        public void add() {
            // Stores a newly created checkpoint. Later edits go through update instead.
            ModApp.CustomAlertDB.addCheckpoint(_checkpoint);
        }

        public void update() {
            ModApp.CustomAlertDB.updateCheckpoint(_checkpoint);
        }

        @Override
        public void remove() {
            ModApp.CustomAlertDB.deleteCheckpoint(_checkpoint.getId());
            // Its alertpoints go with it, off the map too.
            for (AlertpointMarker alertpointMarker : _alertpointMarkers) {
                // Each route line was added straight to the map rather than through the cluster
                // manager, so it is removed separately from the marker item.
                alertpointMarker._polyline.remove();
                ModCustomAlert.this._clusterManager.removeItem(alertpointMarker);
            }
        }

        @Override
        public void select() {
            // Shows every linked alertpoint with its line, then fits the camera to all points of
            // their decoded routes together.
            super.select();
            List<LatLng> positions = new ArrayList<>();
            for (AlertpointMarker alertpointMarker : _alertpointMarkers) {
                alertpointMarker.getMarker().setVisible(true);
                alertpointMarker._polyline.setVisible(true);

                positions.addAll(alertpointMarker.getRoutePositions());
            }
            ModCustomAlert.this._clusterManager.bound(positions, true);
        }

        @Override
        public void deselect() {
            super.deselect();
            for (AlertpointMarker alertpointMarker : _alertpointMarkers) {
                alertpointMarker.getMarker().setVisible(false);
                alertpointMarker._polyline.setVisible(false);
            }
        }
    }

    // ---------------------------BASE MARKER
    abstract class BaseMarker extends ClusterMarker {
        /**
         * Centred anchors put the icon's middle on the position, so a rotated alertpoint icon
         * turns around its centre.
         */
        public BaseMarker(Context context, LatLng position, int iconResId) {
            super(context, position, iconResId);
            setAnchors(0.5f, 0.5f);
        }

        /**
         * Stores the new item in CustomAlertDB. Callers still add the marker to the cluster
         * manager themselves.
         */
        public abstract void add();

        /**
         * Deletes the stored item and its own overlays. Callers remove the marker from the cluster
         * manager afterwards and recluster.
         */
        public abstract void remove();
    }

    // --------------------------- SETTING SHEET
    class SettingSheet extends MarkerSheet {
        /**
         * Pages of the sheet body. The settings button and a checkpoint selection both return it
         * to page 0.
         */
        ViewFlipper _switcher;
        ImageButton _btnRemove, _btnSetting;
        RadioGroup _types;
        Spinner _cboSpeedLimit;

        /**
         * The settings button goes back to page 0 and expands the sheet if it is collapsed. The
         * remove button deletes the marker's stored data and overlays, drops it from the cluster
         * manager, reclusters and hides the sheet.
         */
        View.OnClickListener toolbarButtonOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnSetting) {
                    if (_switcher.getDisplayedChild() != 0)
                        _switcher.setDisplayedChild(0);
                    if (isCollapsed())
                        expand();
                } else if (v.getId() == R.id.btnRemove) {
                    ((BaseMarker) _marker).remove();
                    ModCustomAlert.this._clusterManager.removeItem(_marker);
                    ModCustomAlert.this._clusterManager.cluster();

                    hide();
                }
            }
        };

        @Override
        protected void OnStateChanged(View bottomSheet, int newState) {
        }

        public SettingSheet(Fragment fragment, LayoutInflater layoutInflater, View rootView, int sheetLayoutResId) {
            super(fragment, layoutInflater, rootView, sheetLayoutResId);

            _btnRemove = _sheet.findViewById(R.id.btnRemove);
            _btnSetting = _sheet.findViewById(R.id.btnSetting);
            _btnRemove.setOnClickListener(toolbarButtonOnClick);
            _btnSetting.setOnClickListener(toolbarButtonOnClick);

            _switcher = _sheet.findViewById(R.id.switcher);
            _types = _sheet.findViewById(R.id.radioGroup);
            _cboSpeedLimit = _sheet.findViewById(R.id.cboSpeedLimit);
        }

        public void show(GoogleMap map, ClusterMarker marker) {
            // The peek height equals the top toolbar's height, so only the toolbar shows while the
            // sheet is collapsed.
            int peekHeight = _sheet.findViewById(R.id.topToolbar).getHeight();
            show(map, peekHeight, false, marker, ModCustomAlert.this._padding);
            _btnMain.setVisibility(View.GONE);

            // Both listeners are set again on every show, before the new marker's values are
            // loaded below. The setChecked and setSelection calls for that marker can therefore
            // fire them, writing the same values back through update.
            _types.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    CheckpointMarker checkpointMarker = (CheckpointMarker) _marker;
                    ViewGroup speedLimit = _sheet.findViewById(R.id.speedLimit);
                    // Each radio button's tag must be the exact name of a Checkpoint.TYPES
                    // constant, or valueOf throws.
                    Checkpoint.TYPES type = Checkpoint.TYPES.valueOf(group.findViewById(checkedId).getTag().toString());

                    checkpointMarker.getCheckpoint().setType(type);
                    // Only SPEED shows the speed-limit row. INVISIBLE keeps the row's space in the
                    // layout, so the sheet does not reflow.
                    switch (type) {
                        case NORMAL:
                            speedLimit.setVisibility(View.INVISIBLE);
                            break;
                        case TRAFFIC_LIGHT:
                            speedLimit.setVisibility(View.INVISIBLE);
                            break;
                        case SPEED:
                            speedLimit.setVisibility(View.VISIBLE);
                            break;
                    }
                    // The icon is swapped for the new type at ClusterMarker.ICON_SIZE, then the
                    // change is stored, and select runs again to refresh the linked alertpoints
                    // and camera.
                    checkpointMarker.setIcon(checkpointMarker.getCheckpoint().getMarkerIconResId(_context), ClusterMarker.ICON_SIZE, ClusterMarker.ICON_SIZE);

                    checkpointMarker.update();
                    checkpointMarker.select();
                }
            });

            _cboSpeedLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CheckpointMarker checkpointMarker = (CheckpointMarker) _marker;
                    // Spinner items are numeric strings, and the chosen one is parsed and stored
                    // immediately.
                    checkpointMarker.getCheckpoint().setSpeedLimit(Integer.valueOf(_cboSpeedLimit.getSelectedItem().toString()));
                    checkpointMarker.update();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // custom Checkpoint & AlertPoint
            if (marker instanceof CheckpointMarker) {
                _switcher.setVisibility(View.VISIBLE);
                _btnSetting.setVisibility(View.VISIBLE);

                Checkpoint checkpoint = ((CheckpointMarker) marker).getCheckpoint();

                ArrayAdapter adapter = (ArrayAdapter) _cboSpeedLimit.getAdapter();
                // Finds the spinner entry whose text equals the stored limit; for example, 50
                // matches the item "50".
                int pos = adapter.getPosition(String.valueOf(checkpoint.getSpeedLimit()));
                _cboSpeedLimit.setSelection(pos);

                // Checks the radio button that matches the stored type, which also drives the
                // speed-limit row through the listener above.
                switch (checkpoint.getType()) {
                    case NORMAL:
                        ((RadioButton) _sheet.findViewById(R.id.rdbNormal)).setChecked(true);
                        break;
                    case SPEED:
                        ((RadioButton) _sheet.findViewById(R.id.rdbSpeed)).setChecked(true);
                        break;
                    case TRAFFIC_LIGHT:
                        ((RadioButton) _sheet.findViewById(R.id.rdbTrafficLight)).setChecked(true);
                        break;
                }

                _switcher.setDisplayedChild(0);
            } else {
                // Alertpoints have no settings page, so the settings button and the switcher are
                // hidden and the remove button is left as it is.
                _btnSetting.setVisibility(View.GONE);
                _switcher.setVisibility(View.GONE);
            }
        }
    }
}
