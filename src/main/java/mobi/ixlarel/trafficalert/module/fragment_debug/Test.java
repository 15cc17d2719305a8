/*
 * Builds a debug page as a single padded TextView. It reports the counts of default and custom
 * checkpoints, the speech language, the speed unit and the checkpoint name of the current alert
 * point, all read from static state in ModApp and ModService. The values are read once, when the
 * view is created, and the text is not refreshed while the page stays open.
 */
package mobi.ixlarel.trafficalert.module.fragment_debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.ModService;

/**
 * Debug page: shows the loaded alert data, the speech language and the armed alert point.
 */
public class Test extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp to whole pixels, e.g. 48 px at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        TextView view = new TextView(getContext());
        view.setPadding(padding, padding, padding, padding);
        // ModService.alertpoint is static and may be null; the text shows "none" in that case
        // instead of dereferencing it.
        view.setText("Default checkpoints: " + ModApp.DefaultAlert.getCheckpoints().size()
                + "\nCustom checkpoints: " + ModApp.CustomAlertDB.getCheckpoints().size()
                + "\nSpeech language: " + ModApp.Speech.getLanguage()
                + "\nSpeed unit: " + (ModApp.IsMPH ? "mph" : "km/h")
                + "\nAlert point: " + (ModService.alertpoint == null ? "none" : ModService.alertpoint.getCheckpoint().getName()));
        return view;
    }
}
