/*
 * Robolectric tests open MainActivity's drawer pages and check the auto-launch choice, speech
 * volume, alert switch, voice choice and wakeup message handling. Before each test, the shadow
 * speech engine gets US, UK and plain English voices and a new MainActivity is set up. open clicks
 * a drawer item and returns the active fragment. settings goes one level deeper, to the preference
 * fragment inside the alert setup page. Stored choices are read back from ModApp.Prefs, and
 * several tests start a second activity or run the app's onCreate again to see them applied.
 */
package mobi.ixlarel.trafficalert;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.ListView;

import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.DetectedActivityFence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import mobi.ixlarel.library.motion.FCMService;
import mobi.ixlarel.library.speech.fragment.SpeechLocaleSetting;
import mobi.ixlarel.trafficalert.module.ModApp;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.fragment.ModAutoLaunch;
import mobi.ixlarel.trafficalert.module.fragment.ModCruiseMap;
import mobi.ixlarel.trafficalert.module.fragment.ModPreference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private final Application _app = RuntimeEnvironment.getApplication();
    private MainActivity _activity;

    @Before
    public void launch() {
        // UK and ENGLISH are the voices the voice test later picks from the locale list.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int drawerId) {
        _activity.doMenuClick(drawerId);
        shadowOf(getMainLooper()).idle();
        return (T) _activity.getActiveFragment();
    }

    private PreferenceFragmentCompat settings() {
        ModPreference page = open(R.id.drawer_alert_setup);
        // Preferences are found by key on this fragment, which ModPreference holds in
        // prefContainer.
        return (PreferenceFragmentCompat) page.getChildFragmentManager().findFragmentById(R.id.prefContainer);
    }

    @Test
    public void autoLaunchChoiceIsStoredAndOpensItsPageOnAutoLaunch() {
        ModAutoLaunch page = open(R.id.drawer_auto_launch);
        ListView list = page.getView().findViewById(R.id.list);
        // Position 2 must be the cruise mode row; the default 0 makes the assertion fail when the
        // key is missing.
        list.performItemClick(null, 2, 2);
        assertEquals(R.id.drawer_cruise_mode, ModApp.Prefs.getInt(ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0));

        Intent intent = new Intent(_app, MainActivity.class).setAction(ModAutoLaunch.ACTION_AUTOLAUNCH);
        // A new activity started with ACTION_AUTOLAUNCH must open the stored page, here
        // ModCruiseMap.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(launched.getActiveFragment() instanceof ModCruiseMap);
    }

    @Test
    public void volumeSettingSetsTheSpeechVolumeAlsoFromTheNextStart() {
        ((ListPreference) settings().findPreference(_app.getString(R.string.pref_key_alert_volume))).setValue("Low");
        shadowOf(getMainLooper()).idle();
        assertSpeechVolume(0.5f);

        // the app starts again with the stored volume
        _app.onCreate();
        shadowOf(getMainLooper()).idle();
        assertSpeechVolume(0.5f);
    }

    /**
     * Speaks once, then compares the music stream volume with the given share of its maximum,
     * rounded: a maximum of 15 and a share of 0.5 give Math.round(7.5) = 8.
     */
    private void assertSpeechVolume(float share) {
        ModApp.Speech.speak("test");
        // The engine starts the utterance.
        shadowOf(getMainLooper()).runOneTask();
        AudioManager audio = (AudioManager) _app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * share), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void disabledAlertsIgnoreDrivingUntilEnabledAgain() throws Exception {
        SwitchPreferenceCompat enable = (SwitchPreferenceCompat) settings().findPreference(_app.getString(R.string.pref_key_enable_traffic_alert));
        enable.setChecked(false);
        shadowOf(getMainLooper()).idle();
        // Clears earlier service starts, so that only a start caused by the fence delivery can be
        // seen.
        shadowOf(_app).clearStartedServices();
        FenceClient.deliverDetectedActivity(_app, DetectedActivityFence.IN_VEHICLE);
        shadowOf(getMainLooper()).idle();
        // With alerts off, a vehicle activity must start no service; once alerts are on again, the
        // same event must start AppService.
        assertNull(shadowOf(_app).getNextStartedService());

        enable.setChecked(true);
        shadowOf(getMainLooper()).idle();
        FenceClient.deliverDetectedActivity(_app, DetectedActivityFence.IN_VEHICLE);
        shadowOf(getMainLooper()).idle();
        assertEquals(AppService.class.getName(), shadowOf(_app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void chosenVoiceIsStoredAndSpeaksTheDrawerSpeechTest() {
        // Clicking the voice preference opens a SpeechLocaleSetting page, and the choice is stored
        // as the language, a comma, then the country.
        settings().findPreference(_app.getString(R.string.pref_key_alert_voice_language)).performClick();
        shadowOf(getMainLooper()).idle();
        SpeechLocaleSetting page = (SpeechLocaleSetting) _activity.getActiveFragment();
        ListView list = page.getView().findViewById(R.id.localeList);
        choose(list, Locale.UK);
        assertEquals("en,GB", ModApp.Prefs.getString(_app.getString(R.string.pref_key_alert_voice_language), null));

        open(R.id.drawer_speech);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        // The speech page must use the stored voice and speak the app name.
        assertEquals(_app.getString(R.string.app_name), shadowOf(tts).getLastSpokenText());

        // a voice without a country is stored with an empty one and used as it is
        choose(list, Locale.ENGLISH);
        assertEquals("en,", ModApp.Prefs.getString(_app.getString(R.string.pref_key_alert_voice_language), null));
        open(R.id.drawer_speech);
        assertEquals(Locale.ENGLISH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    private static void choose(ListView list, Locale locale) {
        // Row 0 is never compared, so the search starts at 1. The locale must be in the list,
        // because the loop has no other way to stop.
        int row = 1;
        while (!locale.equals(list.getItemAtPosition(row)))
            row++;
        // The row is passed as both position and id, and no view is passed.
        list.performItemClick(null, row, row);
    }

    @Test
    public void wakeupTopicMessageIsReceivedAndLogged() {
        // The message arrives as an intent with the sender topic in from and a date extra, and
        // FCMService is started directly with start id 1.
        Intent message = new Intent(_app, FCMService.class).putExtra("from", "/topics/wakeup").putExtra("date", "2026-12-17");
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App"))
            logged |= "2026-12-17".equals(item.msg);
        assertTrue(logged);
    }
}
