package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;

/**
 * Starts and stops the alert service by hand. The switch shows whether the service runs.
 */
public class ModManualStart extends BaseFragment {

    private CompoundButton _swDetection;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manual_start, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _swDetection = view.findViewById(R.id.swDetection);
        // A click has already toggled the switch, so its new state says what to do.
        _swDetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_swDetection.isChecked())
                    ModService.start(getContext(), true);
                else
                    ModService.stop(getContext());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        _swDetection.setChecked(ModService.isRunning(getContext()));
    }
}
