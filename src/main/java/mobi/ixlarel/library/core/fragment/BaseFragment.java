/*
 * A base page for BaseDrawerActivity. It records its view when the view is created and sets the
 * activity title from ARG_TITLE_RES_ID on each resume. Its openFragment calls are forwarded to the
 * host activity. onBackKeyPressed returns false here, and the activity asks it before its own back
 * handling, so a subclass overrides it to keep the key.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import mobi.ixlarel.library.core.activity.BaseDrawerActivity;

/**
 * A page of a BaseDrawerActivity. The title comes from the argument ARG_TITLE_RES_ID.
 */
public class BaseFragment extends Fragment {
    protected View _rootView;
    protected View _snackbarContainerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _rootView = view;
        // Defaults to the root view; a subclass can point it at another view.
        _snackbarContainerView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on resume, not on creation, so the title comes back when this page returns from the
        // back stack.
        if (getArguments() != null && getArguments().containsKey("ARG_TITLE_RES_ID"))
            getActivity().setTitle(getArguments().getInt("ARG_TITLE_RES_ID"));
    }

    /**
     * The activity offers the back key here first; true means the page used it.
     */
    public boolean onBackKeyPressed() {
        return false;
    }

    /**
     * The cast means the host must be a BaseDrawerActivity; any other host throws
     * ClassCastException.
     */
    public void openFragment(Fragment fragment) {
        ((BaseDrawerActivity) getActivity()).openFragment(fragment);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack) {
        ((BaseDrawerActivity) getActivity()).openFragment(fragment, addToBackStack);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        ((BaseDrawerActivity) getActivity()).openFragment(fragment, addToBackStack, animate);
    }
}
