/*
 * Shows the checkpoint that the alert service last triggered, with the live distance to it and the
 * current speed, and leaves once the checkpoint is passed. The checkpoint is read once from
 * ModService.alertpoint when the view is created. Between onStart and onStop, location updates
 * refresh the distance and speed labels. A local broadcast for a triggered checkpoint or a path
 * deviation ends the screen: ads-free buyers have the activity closed, and others get the ad
 * fragment in its place.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;

public class ModAlertInfo extends BaseFragment implements LocationSystem.LocationUpdatedListener{

    private ImageView _imgType;
    private TextView _lblType;
    private TextView _lblDistance;
    private TextView _lblSpeed;

    /**
     * Null when ModService had no alert point at view creation; location updates are then ignored.
     */
    private Checkpoint _checkpoint;
    private LocationSystem _locationSystem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance so that onStart and onStop start and stop the same
        // update stream.
        _locationSystem = new LocationSystem(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _imgType = view.findViewById(R.id.imgType);
        _lblType = view.findViewById(R.id.lblType);
        _lblDistance = view.findViewById(R.id.lblDistance);
        _lblSpeed = view.findViewById(R.id.lblSpeed);

        // Only the unit caption changes here; the speed number itself is converted in
        // onLocationUpdated.
        if (ModApp.IsMPH) {
            TextView lblRate = view.findViewById(R.id.lblRate);
            lblRate.setText(getString(R.string.alert_info_mph));
        }

        if (ModService.alertpoint != null) {
            _checkpoint = ModService.alertpoint.getCheckpoint();

            _lblType.setText(getString(_checkpoint.getTypeStringResId()));

            switch (_checkpoint.getType()) {
                case SPEED:
                    // The drawable is looked up by a name built from the limit, so a limit of 60
                    // needs a drawable named ic_speed_limit_60.
                    _imgType.setImageResource(
                            getResources()
                                    .getIdentifier(
                                            "ic_speed_limit_" + _checkpoint.getSpeedLimit(), "drawable",
                                            getContext().getPackageName()));
                    break;
                case TRAFFIC_LIGHT:
                    _imgType.setImageResource(R.drawable.ic_checkpoint_trafficlight);
                    break;
                case MOBILE:
                    _imgType.setImageResource(R.drawable.ic_checkpoint_normal);
                    break;
                case NORMAL:
                    _imgType.setImageResource(R.drawable.ic_checkpoint_normal);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ModService.ACTION_CHECKPOINT_TRIGGERED);
        intentFilter.addAction(ModService.ACTION_DEVIATED_PATH);

        // Registered in onStart and unregistered in onStop, so triggers are only handled while the
        // screen is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);

        _locationSystem.startUpdates(1000, 1000, true, this);
    }

    @Override
    public void onStop() {
        // Unregistered and stopped before super.onStop, so no broadcast or location callback
        // reaches the fragment after it stops.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);

        _locationSystem.stopUpdates();

        super.onStop();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both actions lead to the same exit, whether the driver passed the checkpoint or left
            // the path.
            if (intent.getAction().equals(ModService.ACTION_CHECKPOINT_TRIGGERED) ||
                    intent.getAction().equals(ModService.ACTION_DEVIATED_PATH)) {
                whenPassbyCheckpoint();
            }
        }
    };

    @Override
    public void onLocationUpdated(Location location) {
        if (_checkpoint == null) {
            return;
        }

        LatLng latLng = new LatLng(
                location.getLatitude(),
                location.getLongitude());

        // Great-circle distance in metres between the current fix and the checkpoint.
        double distance = SphericalUtil.computeDistanceBetween(latLng, _checkpoint.getPosition());

        // Shown in kilometres with one decimal: 1234 m gives 1.2. The decimal separator follows
        // the default locale.
        _lblDistance.setText(String.format("%.1f", distance / 1000));
        // The fix's speed is passed with the unit flag to Utils.getSpeed, so the number matches
        // the caption set in onViewCreated.
        _lblSpeed.setText(String.valueOf(Utils.getSpeed(location.getSpeed(), ModApp.IsMPH)));
    }

    private void whenPassbyCheckpoint() {
        // Decides how the screen ends: a purchased ads-free item closes the activity at once,
        // otherwise the ad fragment replaces this one.
        boolean adsFree = Billing.isPurchased(getContext(), getString(R.string.inapp_ads_free_id));

        if (!adsFree) {
            ModAlertInfo_Ad ad = new ModAlertInfo_Ad();
            Bundle bundle = new Bundle();
            bundle.putString("ARG_ANALYTICS_SCREEN_NAME", "Alert Info (Ads)");
            ad.setArguments(bundle);

            openFragment(ad, false, false);
        }
        else {
            getActivity().finish();
        }
    }

    private void test_showAd_after_5sec() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                whenPassbyCheckpoint();
            }
        }, 5000);
    }
}
