/*
 * Runs as a sticky background service that follows the device position and speaks traffic alerts
 * as the driver nears checkpoints. On creation it links preference changes and custom-alert edits
 * to a geo-spot detector. Once the location permission and location service checks pass, it starts
 * location updates and registers every alertpoint from the default and custom checkpoint sets.
 * Hitting an alertpoint arms its checkpoint plus its distance and over-speed spots and stores it
 * in the static alertpoint field. Hitting that checkpoint, or straying from the path on a location
 * update, clears the field, and results reach the UI through local broadcasts and by launching the
 * main activity.
 */
package mobi.ixlarel.trafficalert.module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import mobi.ixlarel.library.core.component.BaseService;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.location.component.GeoSpotDetection;
import mobi.ixlarel.library.location.component.LocationSystem;
import mobi.ixlarel.library.location.object.GeoSpot;
import mobi.ixlarel.library.speech.object.Speech;
import mobi.ixlarel.trafficalert.module.object.Alertpoint;
import mobi.ixlarel.trafficalert.module.object.Checkpoint;
import mobi.ixlarel.trafficalert.module.object.CustomAlertDatabase;
import mobi.ixlarel.trafficalert.module.object.SubsReminder;

public class ModService extends BaseService implements SharedPreferences.OnSharedPreferenceChangeListener, LocationSystem.LocationUpdatedListener, GeoSpotDetection.GeoSpotDetectionListener {
    /**
     * These action strings serve as local broadcast actions and as the action on the intent that
     * opens the main activity; ACTION_ALERT_TRIGGERED also comes back in through onStartCommand.
     */
    public static String ACTION_ALERT_TRIGGERED = "mobi.ixlarel.trafficalert.module.ModService.ACTION_ALERT_TRIGGERED";
    public static String ACTION_CHECKPOINT_TRIGGERED = "mobi.ixlarel.trafficalert.module.ModService.ACTION_CHECKPOINT_TRIGGERED";
    public static String ACTION_DEVIATED_PATH = "mobi.ixlarel.trafficalert.module.ModService.ACTION_DEVIATED_PATH";

    /**
     * Holds the alertpoint being tracked toward its checkpoint, or null when none is tracked; it
     * is set in onGeoSpotDetected and cleared on a checkpoint hit or a path deviation, and being
     * static it is shared beyond the service instance.
     */
    public static Alertpoint alertpoint;
    GeoSpotDetection _geoSpotDetection;
    LocationSystem _locationSystem;
    CustomAlertDatabase.CustomAlertListener _customAlertListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered here and unregistered in onDestroy, so changes to enable, volume and voice
        // language apply only while the service runs.
        ModApp.Prefs.registerOnSharedPreferenceChangeListener(this);

        _geoSpotDetection = new GeoSpotDetection(this);
        // Keeps the detector in step with the custom alert database, so spots added or removed
        // after startup also join or leave detection; onDestroy removes this listener again.
        _customAlertListener = new CustomAlertDatabase.CustomAlertListener() {
            @Override
            public void onAddCustomAlert(GeoSpot geoSpot) {
                _geoSpotDetection.addGeoSpot(geoSpot);
            }

            @Override
            public void onRemoveCustomAlert(GeoSpot geoSpot) {
                _geoSpotDetection.removeGeoSpot(geoSpot);
            }
        };
        ModApp.CustomAlertDB.addCustomAlertListener(_customAlertListener);

        _locationSystem = new LocationSystem(this);
        // Detection is deployed only when permission is not denied and the service check succeeds;
        // otherwise the user is told by voice and no location updates start.
        if (!LocationSystem.isLocationPermissionDenied(this)) {
            _locationSystem.checkLocationService(new LocationSystem.LocationServiceListener() {
                @Override
                public void onSuccess() {
                    deployDetection();
                }

                @Override
                public void onResolutionRequired(ResolvableApiException e) {
                    ModApp.Speech.speak(R.string.speech_location_service_required);
                }
            });
        } else {
            ModApp.Speech.speak(R.string.speech_location_permission_required);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null && intent.getAction() != null)
            if (intent.getAction().equals(ACTION_ALERT_TRIGGERED)) {
                // An ACTION_ALERT_TRIGGERED start shows the alert activity again after 10 * 1000 =
                // 10000 ms, posted on a Handler bound to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAlertInfoActivity();
                    }
                }, 10 * 1000);
            }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its detection setup again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        _geoSpotDetection.stop();
        _locationSystem.stopUpdates();
        ModApp.CustomAlertDB.removeCustomAlertListener(_customAlertListener);
        // The stop announcement defaults to on when the voice preference has never been set.
        if (ModApp.Prefs.getBoolean(getString(R.string.pref_key_detection_voice), true))
            ModApp.Speech.speak(R.string.speech_detection_stopped);

        ModApp.Prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected NotificationCompat.Builder getNotification(String channelId, String title) {
        // The passed channel id and title are ignored; a fixed channel id and the service channel
        // name are always used.
        NotificationCompat.Builder builder = super.getNotification("alert_detection_service", getString(R.string.service_notification_channel_name));

        String content = getString(R.string.notification_foreground_content);
        builder.setContentText(content).setTicker(content).setSmallIcon(R.drawable.ic_notify_foreground);

        return builder;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Turning the enable preference off stops the service, which leads to the cleanup in
        // onDestroy.
        if (key.equals(getString(R.string.pref_key_enable_traffic_alert))) {
            if (!sharedPreferences.getBoolean(key, true))
                stopSelf();
        } else if (key.equals(getString(R.string.pref_key_alert_volume))) {
            // The stored string must match a Speech.VOLUME constant name, and Medium is used when
            // nothing is stored.
            ModApp.Speech.setVolume(Speech.VOLUME.valueOf(sharedPreferences.getString(key, Speech.VOLUME.Medium.name())));
        } else if (key.equals(getString(R.string.pref_key_alert_voice_language))) {
            // The language is stored as "language,country", so "en,US" splits into ["en","US"] and
            // gives Locale("en","US"); with nothing stored, the first available speech language is
            // used.
            String languageString = ModApp.Prefs.getString(getString(R.string.pref_key_alert_voice_language), null);
            Locale lang = ModApp.Speech.getAvailableLanguages().get(0);
            if (languageString != null) {
                String[] languageParts = languageString.split(",", -1);
                lang = new Locale(languageParts[0], languageParts[1]);
            }

            ModApp.Speech.setLanguage(lang);
        }
    }

    @Override
    public void onGeoSpotDetected(GeoSpot geoSpot, Location location) {
        if (geoSpot instanceof Alertpoint) {
            alertpoint = (Alertpoint) geoSpot;
            Checkpoint checkpoint = alertpoint.getCheckpoint();
            addDistanceAndOverSpeedAlert(alertpoint);
            _geoSpotDetection.addGeoSpot(checkpoint);
            showAlertInfoActivity();

            // The distance is spoken in kilometers, so 2500 m becomes 2.5.
            double kilometers = alertpoint.getDistanceInMeter() / 1000.0;
            String speech = String.format(getSpeechText(R.string.speech_alert_hit), getSpeechText(getSpeechTypeStringResId(checkpoint.getType())), kilometers);
            // For speed checkpoints the limit is appended to the same spoken sentence.
            if (checkpoint.getType() == Checkpoint.TYPES.SPEED)
                speech += String.format(getSpeechText(R.string.speech_alert_hit_speed), checkpoint.getSpeedLimit());

            ModApp.Speech.speak(speech);
        } else if (geoSpot instanceof Alertpoint.DistanceAlert) {
            Alertpoint.DistanceAlert alert = (Alertpoint.DistanceAlert) geoSpot;
            // Only the 500, 1000 and 2000 meter distance alerts have speech; other distances are
            // removed without a sound.
            if (alert.getMeters() == 500)
                ModApp.Speech.speak(R.string.speech_500_meters);
            else if (alert.getMeters() == 1000)
                ModApp.Speech.speak(R.string.speech_1_km);
            else if (alert.getMeters() == 2000)
                ModApp.Speech.speak(R.string.speech_2_km);

            _geoSpotDetection.removeGeoSpot(geoSpot);
        } else if (geoSpot instanceof Alertpoint.OverSpeedAlert) {
            Alertpoint.OverSpeedAlert alert = (Alertpoint.OverSpeedAlert) geoSpot;
            // The fix speed goes through Utils.getSpeed with the MPH flag before it is compared
            // with the limit; a fix without speed gives no warning.
            if (location.hasSpeed() && Utils.getSpeed(location.getSpeed(), ModApp.IsMPH) > alert.getSpeedLimit())
                ModApp.Speech.speak(getSpeechText(R.string.speech_overspeed));

            _geoSpotDetection.removeGeoSpot(geoSpot);
        } else if (geoSpot instanceof Checkpoint) {
            ModApp.Speech.speak(String.format(getSpeechText(R.string.speech_checkpoint_hit), getSpeechText(getSpeechTypeStringResId(((Checkpoint) geoSpot).getType()))));
            _geoSpotDetection.removeGeoSpot(geoSpot);

            // Reaching the checkpoint ends tracking, so onLocationUpdated stops checking for
            // deviation.
            alertpoint = null;
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CHECKPOINT_TRIGGERED));
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Deviation is checked only while an alertpoint is tracked; clearing it after one report
        // keeps the warning from repeating on later fixes.
        if (alertpoint != null && alertpoint.isDeviatedPath(new LatLng(location.getLatitude(), location.getLongitude()))) {
            ModApp.Speech.speak(getSpeechText(R.string.speech_deviated_route));

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DEVIATED_PATH));

            alertpoint = null;
        }
    }

    private void deployDetection() {
        _locationSystem.startUpdates(1000, 1000, true, this);

        // Only alertpoints go into the initial set; their checkpoints and their distance and
        // over-speed spots are added later, when the alertpoint is hit.
        ArrayList<GeoSpot> geoSpots = new ArrayList<>();
        for (Checkpoint checkpoint : ModApp.DefaultAlert.getCheckpoints())
            for (Alertpoint alertpoint : checkpoint.getAlertpoints())
                geoSpots.add(alertpoint);

        for (Checkpoint checkpoint : ModApp.CustomAlertDB.getCheckpoints())
            for (Alertpoint alertpoint : checkpoint.getAlertpoints())
                geoSpots.add(alertpoint);

        _geoSpotDetection.start(geoSpots, this);

        if (ModApp.Prefs.getBoolean(getString(R.string.pref_key_detection_voice), true))
            ModApp.Speech.speak(R.string.speech_detection_started);

        // The subscription reminder is spoken only when SubsReminder reports that it is time.
        if (SubsReminder.isRemindTime(this))
            ModApp.Speech.speak(R.string.subs_reminder_title);
    }

    private void addDistanceAndOverSpeedAlert(Alertpoint alertpoint) {
        for (Alertpoint.DistanceAlert alert : alertpoint.getDistanceAlerts())
            _geoSpotDetection.addGeoSpot(alert);

        for (Alertpoint.OverSpeedAlert alert : alertpoint.getOverSpeedAlerts())
            _geoSpotDetection.addGeoSpot(alert);
    }

    private String getSpeechText(int resId) {
        // Resolves the string in the speech engine's current language, so the spoken text matches
        // the voice rather than the device locale.
        return Utils.getResStringByLocale(this, resId, ModApp.Speech.getLanguage());
    }

    private int getSpeechTypeStringResId(Checkpoint.TYPES type) {
        // Any type without a case here falls back to the normal checkpoint text.
        int typeStringResId = R.string.speech_normal_checkpoint;
        switch (type) {
            case SPEED:
                typeStringResId = R.string.speech_speed_checkpoint;
                break;
            case TRAFFIC_LIGHT:
                typeStringResId = R.string.speech_trafficlight_checkpoint;
                break;
            case MOBILE:
                typeStringResId = R.string.speech_mobile_checkpoint;
                break;
        }
        return typeStringResId;
    }

    private void showAlertInfoActivity() {
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, and the
        // activity is kept out of recents and receives ACTION_ALERT_TRIGGERED as its action; the
        // local broadcast then notifies any receivers already running.
        Intent alertIntent = new Intent(this, ModApp.MainActivityClass);
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        alertIntent.setAction(ACTION_ALERT_TRIGGERED);
        startActivity(alertIntent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ALERT_TRIGGERED));
    }
}
