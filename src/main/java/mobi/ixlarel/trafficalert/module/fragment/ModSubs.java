/*
 * Subscription page. It shows the subs layout and, when the subscribe button is tapped, sends the
 * action string ACTION_ON_SUBSCRIBE with a null object to its hosting activity through
 * FragmentAction.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.R;

/**
 * The alert update subscription page. Its activity, a FragmentAction, subscribes.
 */
public class ModSubs extends BaseFragment {

    /**
     * The hosting activity must implement this, because the click handler casts getActivity() to
     * it.
     */
    public interface FragmentAction {
        void onFragmentAction(String action, Object object);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action is a plain string the activity has to match, and the object passed is always
        // null here.
        view.findViewById(R.id.btnSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentAction) getActivity()).onFragmentAction("ACTION_ON_SUBSCRIBE", null);
            }
        });
    }
}
