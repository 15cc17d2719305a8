/*
 * Shows the cruising map with markers for checkpoints from both the default and custom alert
 * sources, plus a bottom sheet for the alert held in ModService.alertpoint. While the fragment is
 * started, a local broadcast receiver reacts to the service: an alert trigger opens the sheet, and
 * a checkpoint trigger or a path deviation runs whenPassbyCheckpoint. The ARG_ALERT argument picks
 * the mode. In alert mode the map opens with the sheet, and passing the checkpoint either opens
 * the ad fragment or finishes the activity. In cruise mode the screen stays on, a hint snackbar is
 * shown, and passing a checkpoint clears the route line and hides the sheet.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.control.Sheet;
import mobi.ixlarel.library.map.fragment.BaseCruiseMap;
import mobi.ixlarel.library.map.utils.MapUtils;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import mobi.ixlarel.trafficalert.module.object.CheckpointMarkerIcon;

public class ModCruiseMap extends BaseCruiseMap {

    /**
     * Boolean argument key that OnMapLoaded and whenPassbyCheckpoint read to choose between alert
     * mode (true) and plain cruise mode (false).
     */
    public static String ARG_ALERT = "ARG_ALERT";
    private AlertInfoSheet _alertInfoSheet;
    /**
     * Route line of the current alertpoint. AlertInfoSheet.show replaces it, and
     * whenPassbyCheckpoint removes it in cruise mode.
     */
    private Polyline _polyline;
    private Snackbar _snackbar;

    /**
     * Registered in onStart and unregistered in onStop, so service broadcasts reach the map only
     * while it is started. It uses _alertInfoSheet, which onCreateView builds before onStart runs.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checkpoint triggers and path deviations share one handling path, so both end the
            // current alert display the same way.
            if (action.equals(ModService.ACTION_ALERT_TRIGGERED))
                _alertInfoSheet.show();
            else if (action.equals(ModService.ACTION_CHECKPOINT_TRIGGERED) ||
                    action.equals(ModService.ACTION_DEVIATED_PATH)) {
                whenPassbyCheckpoint();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The sheet attaches to the root view returned by the base class, so it has to be built
        // after the base layout exists.
        _alertInfoSheet = new AlertInfoSheet(getContext(), inflater, rootView, R.layout.sheet_cruisemap_alert_info);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ModService.ACTION_ALERT_TRIGGERED);
        filter.addAction(ModService.ACTION_CHECKPOINT_TRIGGERED);
        filter.addAction(ModService.ACTION_DEVIATED_PATH);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        // The snackbar is built here but shown only in OnMapLoaded in cruise mode. 5000 is its
        // display time in milliseconds, and onStop dismisses it if it is still up.
        _snackbar = Snackbar.make(_snackbarContainerView, R.string.map_cruise_always_on_msg, 5000);
    }

    @Override
    public void onStop() {
        if (_snackbar != null)
            _snackbar.dismiss();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // Default checkpoints come first, then custom ones, and both lists are drawn as they are,
        // so a checkpoint found in both sources gets two markers.
        List<Checkpoint> checkpoints = new ArrayList<>();
        checkpoints.addAll(ModApp.DefaultAlert.getCheckpoints());
        checkpoints.addAll(ModApp.CustomAlertDB.getCheckpoints());

        for (Checkpoint checkpoint : checkpoints) {
            Bitmap bitmapIcon = CheckpointMarkerIcon.getIcon(checkpoint.getType());
            // Only SPEED checkpoints get a snippet, which is the limit formatted into
            // R.string.default_speed_limit. Other types pass a null snippet, so their info window
            // shows only the title.
            _map.addMarker(new MarkerOptions()
                    .position(checkpoint.getPosition())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapIcon))
                    .title(getString(checkpoint.getTypeStringResId()))
                    .snippet(checkpoint.getType() == Checkpoint.TYPES.SPEED ? String.format(getString(R.string.default_speed_limit), checkpoint.getSpeedLimit()) : null)
            );
        }
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();
        // Alert mode opens the sheet at once. Cruise mode keeps the screen on and shows the hint
        // snackbar instead.
        if (getArguments().getBoolean(ARG_ALERT))
            _alertInfoSheet.show();
        else {
            _rootView.setKeepScreenOn(true);  // keep screen on while cruising
            _snackbar.show();
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        super.onLocationUpdated(location);
        // The label updates only while the service holds an alertpoint. It shows the straight-line
        // spherical distance to that alertpoint's checkpoint in km, not the route length; for
        // example, 1234 m shows as "1.2".
        if (ModService.alertpoint != null) {
            LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
            double distanceInMeter = SphericalUtil.computeDistanceBetween(currentPosition, ModService.alertpoint.getCheckpoint().getPosition());
            _alertInfoSheet._lblDistance.setText(String.format("%.1f", distanceInMeter / 1000.0));
        }
    }

    /**
     * In alert mode, passing the checkpoint ends the alert screen: users without the ads-free
     * purchase are sent to ModAlertInfo_Ad, and everyone else has the activity finished. In cruise
     * mode the route line is removed and the sheet hidden, ready for the next alert broadcast.
     */
    private void whenPassbyCheckpoint() {
        if (getArguments().getBoolean(ARG_ALERT)) {
            if (!Billing.isPurchased(getContext(), getString(R.string.inapp_ads_free_id))) {
                // show Ad
                ModAlertInfo_Ad fragment = new ModAlertInfo_Ad();
                Bundle args = new Bundle();
                args.putString("ARG_ANALYTICS_SCREEN_NAME", "Alert Info (Ads)");
                fragment.setArguments(args);
                openFragment(fragment, false, false);
            } else {
                getActivity().finish();
            }
        } else {
            if (_polyline != null)
                _polyline.remove();
            _alertInfoSheet.hide();
        }
    }

    /**
     * Runs whenPassbyCheckpoint once after 5000 ms, through a Handler bound to the calling
     * thread's looper.
     */
    private void test_showAd_after_5sec() {           //test ad
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                whenPassbyCheckpoint();
            }
        }, 5000);
    }

    /**
     * Bottom sheet that shows the current alertpoint's checkpoint type icon and distance.
     * onLocationUpdated writes _lblDistance directly.
     */
    class AlertInfoSheet extends Sheet {
        private ImageView _imgType;
        private TextView _lblDistance;

        public AlertInfoSheet(Context context, LayoutInflater layoutInflater, View rootView, int sheetLayoutResId) {
            super(context, layoutInflater, rootView, sheetLayoutResId);

            _imgType = _sheet.findViewById(R.id.imgType);
            _lblDistance = _sheet.findViewById(R.id.lblDistance);
        }

        @Override
        protected void onLayoutReady(int containerHeight, int contentHeight) {
            // The sheet height is a quarter of the fragment's root height minus the shared
            // padding; for example, a 1600 px root with 40 px padding gives 360 px.
            _sheet.getLayoutParams().height = ModCruiseMap.this._rootView.getHeight() / 4 - ModCruiseMap.this._padding;
        }

        @Override
        public boolean onBackKeyPressed() {
            return false;
        }

        public void show() {
            show(_sheet.getHeight(), false, false);

            Alertpoint alertpoint = ModService.alertpoint;
            if (alertpoint != null) {
                // Kept in _polyline so whenPassbyCheckpoint can remove it. Each show replaces the
                // line drawn before.
                if (_polyline != null)
                    _polyline.remove();
                _polyline = MapUtils.drawPolyline(ModCruiseMap.this._map, alertpoint.getPolylineString());
                switch (alertpoint.getCheckpoint().getType()) {
                    case NORMAL:
                        _imgType.setImageResource(R.drawable.ic_checkpoint_normal);
                        break;
                    case TRAFFIC_LIGHT:
                        _imgType.setImageResource(R.drawable.ic_checkpoint_trafficlight);
                        break;
                    case MOBILE:
                        _imgType.setImageResource(R.drawable.ic_checkpoint_normal);
                        break;
                    case SPEED:
                        // The drawable is looked up by a name built from the limit, so a limit of
                        // 60 resolves ic_speed_limit_60 in the app's package.
                        _imgType.setImageResource(getResources().getIdentifier("ic_speed_limit_" + alertpoint.getCheckpoint().getSpeedLimit(), "drawable", getActivity().getPackageName()));
                        break;
                }
            }
        }
    }
}
