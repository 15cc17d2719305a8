package mobi.ixlarel.trafficalert.module.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.speech.fragment.SpeechLocaleSetting;
import mobi.ixlarel.trafficalert.module.R;

/**
 * Settings page. The preferences live in a child PreferenceFragmentCompat; they are stored in the
 * default shared preferences, where ModApp, ModService and ModMainActivity read them.
 */
public class ModPreference extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getContext());
        view.setId(R.id.prefContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().replace(R.id.prefContainer, new Settings()).commit();
    }

    public static class Settings extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            // The voice language is chosen on its own page, which stores the preference itself.
            findPreference(getString(R.string.pref_key_alert_voice_language)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((ModPreference) getParentFragment()).openFragment(new SpeechLocaleSetting(), true);
                    return true;
                }
            });
        }
    }
}
