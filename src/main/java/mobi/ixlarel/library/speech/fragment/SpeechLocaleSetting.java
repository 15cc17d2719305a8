/*
 * Settings screen that lists text-to-speech voice locales, saves the tapped one as the alert voice
 * language and speaks a sample in it. onViewCreated creates a TextToSpeech engine and fills the
 * list only from its init callback. Row 0 stands for the system language; the rest are engine
 * locales filtered to English, Chinese, Cantonese and Hong Kong entries, or a fixed list on older
 * platforms. A tap stores the choice in BaseApp.Prefs, and LocaleAdapter reads the same preference
 * on every redraw to mark the selected row.
 */
package mobi.ixlarel.library.speech.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.speech.R;
import mobi.ixlarel.library.speech.object.Speech;

public class SpeechLocaleSetting extends BaseFragment {
    /**
     * _speech plays the sample on tap, while _tts only supplies the engine's available languages;
     * both are released in onDestroy.
     */
    private Speech _speech;
    private TextToSpeech _tts;
    private ListView _localeList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _speech = new Speech(getContext());
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.speech_locale_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _localeList = view.findViewById(R.id.localeList);
        view.findViewById(R.id.btnVoiceData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the install-voice-data action only to that engine's package.
                Intent intent = new Intent();
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                intent.setPackage(Speech.GOOGLE_ENGINE);
                startActivity(intent);
            }
        });

        // The engine is fixed to com.google.android.tts. The list is only built once this init
        // callback reports SUCCESS. The engine of a previous view is shut down first.
        if (_tts != null) {
            _tts.shutdown();
        }
        _tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    final List<Locale> locales = new ArrayList<>();
                    // Row 0 holds the first entry from Speech but is shown as the system language
                    // whatever locale it is; get(0) throws if that list is empty.
                    locales.add(_speech.getAvailableLanguages().get(0));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        for (Locale l : _tts.getAvailableLanguages()) {
                            // Keeps a locale whose language is en, zh or yue, or whose country is
                            // HK, so a locale such as fr_HK also passes.
                            if (l.getLanguage().equals("en") || l.getLanguage().equals("zh") || l.getLanguage().equals("yue") || l.getCountry().equals("HK")) {
                                locales.add(l);
                            }
                        }
                    } else {
                        // Fallback used below API 21, where TextToSpeech.getAvailableLanguages()
                        // does not exist.
                        locales.add(new Locale("en", "US"));
                        locales.add(new Locale("en", "GB"));
                        locales.add(new Locale("en", "AU"));
                        locales.add(new Locale("yue", "HK"));
                        locales.add(new Locale("zh", "TW"));
                        locales.add(new Locale("zh", "CN"));
                    }

                    final LocaleAdapter localeAdapter = new LocaleAdapter(getContext(), locales);
                    _localeList.setAdapter(localeAdapter);
                    _localeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Locale locale = locales.get(position);
                            String pref = getString(R.string.pref_key_alert_voice_language);
                            BaseApp.Prefs
                                    .edit()
                                    .putString(pref, position == 0 ? null : locale.getLanguage() + "," + locale.getCountry())
                                    .commit()
                            ;
                            // The sample names the country, then the language, each displayed in
                            // that locale itself.
                            String text = locale.getDisplayCountry(locale) + " " + locale.getDisplayLanguage(locale);
                            _speech.speak(text, locale);
                            // Redraws every row so the check mark moves from the previous choice
                            // to this one.
                            localeAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (status == TextToSpeech.ERROR) {
                    // Shown indefinitely, because no adapter is set and the list stays empty.
                    Snackbar.make(_snackbarContainerView, R.string.voice_locale_engine_unavailable, Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }, Speech.GOOGLE_ENGINE); // hard coded engine
    }

    @Override
    public void onDestroy() {
        if (_speech != null) {
            _speech.destroy();
        }
        if (_tts != null) {
            _tts.shutdown();
        }
        super.onDestroy();
    }

    public static String getLocaleDisplayName(Locale locale) {
        // Drops the parentheses when there is no country. With an English default locale,
        // Locale("en", "US") gives "English (United States)" and Locale("en") gives "English".
        // Names follow the default locale, not the locale itself.
        if (locale.getDisplayCountry().trim().isEmpty()) {
            return locale.getDisplayLanguage();
        } else {
            return String.format("%s (%s)", locale.getDisplayLanguage(), locale.getDisplayCountry());
        }
    }

    /**
     * Backed by the same list the click handler indexes, so row positions and list positions
     * match.
     */
    class LocaleAdapter extends ArrayAdapter {

        Context _context;
        List<Locale> _locales;

        public LocaleAdapter(Context context, List<Locale> locales) {
            super(context, 0, locales);

            this._context = context;
            this._locales = locales;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.speech_locale_row, null);

                viewHolder = new ViewHolder();
                viewHolder.lblName = convertView.findViewById(R.id.lblName);
                viewHolder.imgAction = convertView.findViewById(R.id.imgAction);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Icon and alpha are reset on every bind because rows are recycled; otherwise a reused
            // row could keep another position's check mark.
            viewHolder.imgAction.setImageResource(R.drawable.ic_play_arrow_black_48dp);
            viewHolder.imgAction.setAlpha(0.2f);
            String userLocale = BaseApp.Prefs.getString(getString(R.string.pref_key_alert_voice_language), null);
            // Row 0 is checked when no preference is stored. Any other row is checked only when
            // both parts of the stored value equal its language and country; for example, "yue,HK"
            // matches Locale("yue", "HK") but not Locale("yue").
            if (position == 0) {
                viewHolder.lblName.setText(getString(R.string.alert_voice_system_language));
                if (userLocale == null) {
                    viewHolder.imgAction.setImageResource(R.drawable.ic_done_black_48dp);
                    viewHolder.imgAction.setAlpha(0.7f);
                }
            } else {
                Locale locale = _locales.get(position);
                viewHolder.lblName.setText(getLocaleDisplayName(locale));
                // keep the trailing empty country so a locale without country still has two parts
                if (userLocale != null && userLocale.split(",", -1)[0].equals(locale.getLanguage()) && userLocale.split(",", -1)[1].equals(locale.getCountry())) {
                    viewHolder.imgAction.setImageResource(R.drawable.ic_done_black_48dp);
                    viewHolder.imgAction.setAlpha(0.5f);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView lblName;
            ImageView imgAction;
        }
    }
}
