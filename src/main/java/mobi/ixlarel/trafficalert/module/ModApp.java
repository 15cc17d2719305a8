/*
 * Application base that holds the app-wide shared objects as static fields set once in onCreate:
 * speech output, the speed-unit flag, the custom alert database and the default alert source. It
 * listens to Aware for driving changes. Starting to drive starts ModService and may bring the main
 * activity forward, and stopping ends the service and shows an ad dialog. A preference listener
 * stops or starts Aware when alerts are toggled and passes a new volume choice straight to Speech.
 */
package mobi.ixlarel.trafficalert.module;

import android.content.Intent;
import android.content.SharedPreferences;

import mobi.ixlarel.library.core.activity.DialogAdsActivity;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.motion.Aware;
import mobi.ixlarel.library.speech.object.Speech;
import mobi.ixlarel.library.speech.object.Speech.VOLUME;
import mobi.ixlarel.trafficalert.module.fragment.ModAutoLaunch;
import mobi.ixlarel.trafficalert.module.object.CheckpointMarkerIcon;
import mobi.ixlarel.trafficalert.module.object.CustomAlertDatabase;
import mobi.ixlarel.trafficalert.module.object.DefaultAlertSource;

public abstract class ModApp extends BaseApp implements Aware.OnAwareListener, SharedPreferences.OnSharedPreferenceChangeListener {

	public static Speech Speech;
    public static boolean IsMPH = false;
	public static CustomAlertDatabase CustomAlertDB;
	public static DefaultAlertSource DefaultAlert;

	@Override
	public void onCreate() {
		super.onCreate();
		
		Utils.log(this);
		
		Prefs.registerOnSharedPreferenceChangeListener(this);

		// Speech must exist before the setVolume call below and before any preference change
		// reaches onSharedPreferenceChanged.
		Speech = new Speech(this);
		// The stored volume applies from the start; later changes arrive through the listener.
		Speech.setVolume(VOLUME.valueOf(Prefs.getString(getString(R.string.pref_key_alert_volume), VOLUME.Medium.name())));
				
		// aware driving/walking status
		Aware.init(this);
		// Aware.init has to run before Aware.get is used.
		Aware.get().addAwareListener(this);

		// Alerts count as enabled when the preference has never been set.
		if (Prefs.getBoolean(getString(R.string.pref_key_enable_traffic_alert), true))
			Aware.get().start();

		CustomAlertDB = new CustomAlertDatabase(this);
		DefaultAlert = new DefaultAlertSource(this, getString(R.string.firebase_storage_url_alert_update));
		
		CheckpointMarkerIcon.init(this);
	}
	
	@Override
	public void onTerminate() {
		Aware.get().removeAwareListener(this);
		Prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onTerminate();
	}

	@Override
	public void onDriving(boolean isDriving) {
		if (isDriving) {
			// The isRunning checks turn repeated signals of the same kind into no-ops for the
			// service, while auto-launch still runs on every driving signal.
			if (!ModService.isRunning(this))
				ModService.start(this, true);
			
			implementAutoLaunch();
		} else {
			if (ModService.isRunning(this)) {
				ModService.stop(this);
				
				// The ad dialog appears only when a running service was actually stopped.
				DialogAdsActivity.show(this, 24);
			}
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getString(R.string.pref_key_enable_traffic_alert))) {
			if (sharedPreferences.getBoolean(key, true))
				Aware.get().start();
			else
				Aware.get().stop();
		} else if (key.equals(getString(R.string.pref_key_alert_volume))) {
			// valueOf throws IllegalArgumentException for any stored string other than High,
			// Medium or Low; a missing value falls back to Medium.
			Speech.setVolume(VOLUME.valueOf(sharedPreferences.getString(key, VOLUME.Medium.name())));
		}
	}

	/**
	 * Launch the main activity to open the Auto Launch drawer page
	 */
	private void implementAutoLaunch() {
		int drawerId = Prefs.getInt(ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0);
		// Only the multimap and cruise-mode pages trigger a launch; the default 0 and any other
		// page do nothing. NEW_TASK is required because the start comes from the Application
		// context rather than an activity.
		if (drawerId == R.id.drawer_multimap || drawerId == R.id.drawer_cruise_mode) {
			Intent intent = new Intent(this, MainActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.setAction(ModAutoLaunch.ACTION_AUTOLAUNCH);
			startActivity(intent);
		}
	}

}
