/*
 * Ad screen shown after an alert is passed: it inflates the ad layout that its parent class fills,
 * and it closes the activity after one minute of being started.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixlarel.trafficalert.module.R;

public class ModAlertInfo_Ad extends ModAlertInfo_Ad_control {

    private Handler _handler = new Handler();
    /**
     * Checks getActivity because the fragment may already be detached when the delay ends.
     */
    private Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alert_info_ad, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The callback is removed in onStop, so each start runs a full 60 seconds rather than
        // continuing the earlier count.
        _handler.postDelayed(_runnable, 60 * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (_handler != null) {
            _handler.removeCallbacks(_runnable);
        }
    }
}
