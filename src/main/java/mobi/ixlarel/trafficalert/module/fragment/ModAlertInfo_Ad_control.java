/*
 * Loads a rectangle ad into the adContainer view while the fragment is started. onStart asks Ecpm
 * for the ad unit queues, and only the rectangle queue and the reload interval go to a new
 * AdRectangle. onStop destroys that unit, and a report of no ad to show closes the activity.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.arch.lifecycle.Lifecycle;
import android.view.ViewGroup;

import java.util.Queue;

import mobi.ixlarel.library.core.ads.AdRectangle;
import mobi.ixlarel.library.core.ads.AdUnit;
import mobi.ixlarel.library.core.ads.Ecpm;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.R;

public class ModAlertInfo_Ad_control extends BaseFragment implements AdUnit.AdUnitListener {

    private AdUnit _adUnit;

    @Override
    public void onStart() {
        super.onStart();

        // Looked up in the root view, so a subclass layout must contain a view with the id
        // adContainer.
        final ViewGroup container = _rootView.findViewById(R.id.adContainer);

        Ecpm.getResult(getContext(),new Ecpm.EcpmListener() {
            @Override
            public void onEcpmDataReady(Queue<String> ecpmQueueBanner, Queue<String> ecpmQueueRec, int reloadSeconds) {
                // The result can arrive after the fragment is stopped or detached; then no ad unit
                // is created, and the next start asks again.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    _adUnit = new AdRectangle(getContext(), container, ecpmQueueRec, reloadSeconds, ModAlertInfo_Ad_control.this);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        if (_adUnit != null) {
            _adUnit.destroy();
        }
    }

    /**
     * With no ad available there is nothing left to show on this screen, so the whole activity
     * closes.
     */
    @Override
    public void onNoAdToShow() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
