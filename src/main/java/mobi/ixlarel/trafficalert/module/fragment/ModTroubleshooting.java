/*
 * Builds the troubleshooting page in code rather than from a layout. The troubleshooting string
 * goes into a padded TextView, and a ScrollView wraps it so that text longer than the screen can
 * scroll.
 */
package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.R;

/**
 * Lists what the spoken messages ask the driver to check: location permission, location service
 * and voice data.
 */
public class ModTroubleshooting extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp to pixels with the screen density, e.g. 32 px at density 2.0; the cast
        // drops any fractional pixel.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        TextView text = new TextView(getContext());
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.troubleshooting_text);

        // A ScrollView takes only one direct child, here the TextView.
        ScrollView view = new ScrollView(getContext());
        view.addView(text);
        return view;
    }
}
