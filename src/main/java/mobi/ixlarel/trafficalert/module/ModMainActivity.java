/*
 * Drawer-based main screen that sends drawer selections and incoming intent actions to fragments
 * and handles purchases for ad removal and the alert-update subscription. Intents arrive through
 * onCreate or onNewIntent, and the alert and auto-launch actions wake the screen over the lock
 * screen before opening a page. Most drawer items clear the back stack and open a fragment titled
 * through ARG_TITLE_RES_ID; the rest run test or billing actions. Purchase and consume callbacks
 * refresh the banner and the ads-free menu item, and back presses step through back stack, drawer
 * and exit.
 */
package mobi.ixlarel.trafficalert.module;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import mobi.ixlarel.library.core.Iab.Purchase;
import mobi.ixlarel.library.core.activity.BaseDrawerActivity;
import mobi.ixlarel.library.core.activity.DialogAdsActivity;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.multimap.MultiMapFragment;
import mobi.ixlarel.library.motion.FCMService;
import mobi.ixlarel.library.speech.object.Speech;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertInfo;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertInfo_Ad;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertMap;
import mobi.ixlarel.trafficalert.module.fragment.ModAutoLaunch;
import mobi.ixlarel.trafficalert.module.fragment.ModCruiseMap;
import mobi.ixlarel.trafficalert.module.fragment.ModCustomAlert;
import mobi.ixlarel.trafficalert.module.fragment.ModManualStart;
import mobi.ixlarel.trafficalert.module.fragment.ModPreference;
import mobi.ixlarel.trafficalert.module.fragment.ModSubs;
import mobi.ixlarel.trafficalert.module.fragment.ModTroubleshooting;
import mobi.ixlarel.trafficalert.module.fragment_debug.Test;
import mobi.ixlarel.trafficalert.module.fragment_debug.TestGeoSpotInRangeMap;
import mobi.ixlarel.trafficalert.module.object.DefaultAlertSource;
import mobi.ixlarel.trafficalert.module.object.SubsReminder;

public class ModMainActivity extends BaseDrawerActivity implements ModSubs.FragmentAction {

	/**
	 * Used only by the speech drawer item, which keeps at most one instance alive by destroying
	 * the previous one.
	 */
	private Speech _speech;

	/**
	 * Their names are what the alert-info-type preference stores; INFO_VIEW is the default.
	 */
	public enum ALERT_INFO_TYPES {INFO_VIEW, MAP_VIEW};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the value is already in place while the base class's
		// onCreate runs.
		_immersiveMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_immersive_mode), false);
		
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it looks up the bannerAdBottom view by id.
		updateBillingMenu();
		
		String action = getIntent().getAction();
		// A null action, or the launcher's main action, opens the alert map. An unrecognized
		// action opens nothing here.
		if (action != null && !action.equals(Intent.ACTION_MAIN)) {
			if (action.equals(ModService.ACTION_ALERT_TRIGGERED))
				openAlertInfo();
			else if (action.equals(SubsReminder.ACTION_OPEN_SUBSCRIPTION))
				openSubscription();
			else if (action.equals(ModAutoLaunch.ACTION_AUTOLAUNCH))
				openAutoLaunchPage();
		} else
			doMenuClick(R.id.drawer_alert_map);

		// Runs on every creation, whatever action opened the activity.
		FCMService.subscribeWakeupTopic();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Unlike onCreate, a null action does nothing here, and an alert that arrives while the
		// cruise map is showing leaves that map in place.
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(ModService.ACTION_ALERT_TRIGGERED)) {

				if (! (getActiveFragment() instanceof ModCruiseMap))
					openAlertInfo();

			} else if (action.equals(SubsReminder.ACTION_OPEN_SUBSCRIPTION))
				openSubscription();
			else if (action.equals(ModAutoLaunch.ACTION_AUTOLAUNCH))
				openAutoLaunchPage();
		}
	}

	private void openAlertInfo() {
		// setFlags with the same value as mask turns on exactly these three bits, so the page
		// shows over the lock screen and switches the display on.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		closeDrawer();
		// Any stored value other than INFO_VIEW's name, including MAP_VIEW, opens the cruise map
		// marked as coming from an alert.
		if (ModApp.Prefs.getString(getString(R.string.pref_key_alert_info_type), ALERT_INFO_TYPES.INFO_VIEW.name()).equals(ALERT_INFO_TYPES.INFO_VIEW.name()))
			doMenuClick(R.id.drawer_alert_info);
		else
			openCruiseMap(true);
	}

	private void openAutoLaunchPage() {
		int drawerId = ModApp.Prefs.getInt(ModAutoLaunch.PREF_KEY_AUTO_LAUNCH_DRAWER_ID, 0);
		// 0 means no page has been chosen; any other stored drawer id is opened as if clicked,
		// which is wider than the multimap and cruise-mode filter ModApp applies before launching.
		if (drawerId != 0) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
							WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			doMenuClick(drawerId);
		}
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Page items return true and other actions return false; every page item except alert info
		// and speech clears the back stack before opening its fragment.
		super.onNavigationItemSelected(item);

		if (item.getItemId() == R.id.drawer_alert_map) {
			clearBackStack();

			ModAlertMap fragment = new ModAlertMap();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.alert_map);
			fragment.setArguments(args);

			openFragment(fragment);
			return true;

		} else if (item.getItemId() == R.id.drawer_custom_alert) {
			clearBackStack();

			ModCustomAlert fragment = new ModCustomAlert();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.custom_alert);
			fragment.setArguments(args);

			openFragment(fragment);
			return true;

		} else if (item.getItemId() == R.id.drawer_manual_start) {
			clearBackStack();

			ModManualStart fragmentManualStart = new ModManualStart();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.manual_start);
			fragmentManualStart.setArguments(args);

			openFragment(fragmentManualStart);
			return true;

		} else if (item.getItemId() == R.id.drawer_alert_setup) {
			clearBackStack();

			ModPreference fragmentPreference = new ModPreference();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.alert_setup);
			fragmentPreference.setArguments(args);

			openFragment(fragmentPreference);
			return true;

		} else if (item.getItemId() == R.id.drawer_multimap) {
			clearBackStack();

			MultiMapFragment multiMapFragment = new MultiMapFragment();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.multimap);
			multiMapFragment.setArguments(args);

			openFragment(multiMapFragment);
			return true;

		} else if (item.getItemId() == R.id.drawer_cruise_mode) {
			clearBackStack();

			openCruiseMap(false);
			return true;

		} else if (item.getItemId() == R.id.drawer_auto_launch) {
			clearBackStack();

			ModAutoLaunch fragmentAutoLaunch = new ModAutoLaunch();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.auto_launch);
			fragmentAutoLaunch.setArguments(args);

			openFragment(fragmentAutoLaunch);
			return true;

		} else if (item.getItemId() == R.id.drawer_troubleshooting) {
			clearBackStack();

			ModTroubleshooting fragmentTroubleshooting = new ModTroubleshooting();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.troubleshooting_menu);
			fragmentTroubleshooting.setArguments(args);

			openFragment(fragmentTroubleshooting);
			return true;

		} else if (item.getItemId() == R.id.drawer_alert_subs) {
			clearBackStack();

			ModSubs fragment = new ModSubs();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.alert_subs);
			fragment.setArguments(args);
			
			openFragment(fragment);
			return true;
			
		} else if (item.getItemId() == R.id.drawer_ads_free) {
			// Billing is skipped on an emulator and a notice is shown instead.
			if (Utils.isEmulator())
				Snackbar.make(findViewById(android.R.id.content), "Billing cannot run in emulator", Snackbar.LENGTH_LONG).show();
			else
				_billing.purchase(this, "inapp", getString(R.string.inapp_ads_free_id), this);
			
		} else if (item.getItemId() == R.id.drawer_speech) {	
			// A new Speech is built on every click, in place of the previous one. The log and the
			// speech wait for the engine's init callback.
			if (_speech != null)
				_speech.destroy();
			_speech = new Speech(this, new Speech.OnInitListener() {
				
				@Override
				public void onInit(boolean successful) {
					if (successful) {
						Utils.log("TTS", _speech.getLanguage().getLanguage() + " - " + _speech.getLanguage().getCountry());
						_speech.speak(R.string.app_name);
					} else
						Toast.makeText(getApplicationContext(), "Fail to init Speech!", Toast.LENGTH_LONG).show();
				}
			});
			return true;

		} else if (item.getItemId() == R.id.drawer_alert_info) {
			// An alert info page already on top is popped first, so the new one replaces it
			// instead of stacking.
			if (getActiveFragment() instanceof ModAlertInfo)
				getSupportFragmentManager().popBackStack();
			
			ModAlertInfo fragment = new ModAlertInfo();
			Bundle args = new Bundle();
			args.putInt("ARG_TITLE_RES_ID", R.string.alert_info);
			fragment.setArguments(args);

			openFragment(fragment, true);
			return true;

		} else if (item.getItemId() == R.id.drawer_alert_info_by_service) {
			// Hands an alert-triggered action to ModService instead of opening the page directly.
			Intent intent = new Intent(this, ModApp.AppServiceClass);
			intent.setAction(ModService.ACTION_ALERT_TRIGGERED);

			ModService.start(this, intent, true);
			return false;

		} else if (item.getItemId() == R.id.drawer_alert_info_ad) {
			ModAlertInfo_Ad fragment = new ModAlertInfo_Ad();
			Bundle args = new Bundle();
			args.putString("ARG_ANALYTICS_SCREEN_NAME", "Alert Info (Ads)");
			fragment.setArguments(args);

			openFragment(fragment, false, false);

		} else if (item.getItemId() == R.id.drawer_dialog_ads_activity) {
			DialogAdsActivity.show(this);
			// The dialog activity is started first, then this activity closes.
			finish();
			
		} else if (item.getItemId() == R.id.drawer_load_live_source) {
			ModApp.DefaultAlert.downloadSubscriptionSource(0);

		} else if (item.getItemId() == R.id.drawer_load_test_source) {
			ModApp.DefaultAlert.loadTestAlertData();
			// Opens the alert map so the freshly loaded test data is shown.
			doMenuClick(R.id.drawer_alert_map);

		} else if (item.getItemId() == R.id.drawer_test) {
			Test fragment = new Test();
			Bundle args = new Bundle();
			fragment.setArguments(args);

			openFragment(fragment);

		} else if (item.getItemId() == R.id.drawer_range_map) {
			TestGeoSpotInRangeMap fragment = new TestGeoSpotInRangeMap();
			Bundle args = new Bundle();
			// parseInt throws NumberFormatException if the range resource is not a plain integer.
			args.putInt(TestGeoSpotInRangeMap.ARGS_RANGE_KM, Integer.parseInt(getString(R.string.param_geospot_range_radius_km)));
			fragment.setArguments(args);

			openFragment(fragment);

		} else if (item.getItemId() == R.id.drawer_subs_reminder) {
			SubsReminder.isRemindTime(this, true);
		}
		return false;
	}

	/**
	 * isFromAlert is true when called from openAlertInfo and false from the drawer item.
	 */
	private void openCruiseMap(boolean isFromAlert) {
		ModCruiseMap fragment = new ModCruiseMap();
		Bundle args = new Bundle();
		args.putInt("ARG_TITLE_RES_ID", R.string.cruise_mode);
		args.putBoolean(ModCruiseMap.ARG_ALERT, isFromAlert);
		fragment.setArguments(args);

		openFragment(fragment);
	}
	
	/**
	 * Matches the subscription drawer page but adds an analytics screen name and keeps the back
	 * stack.
	 */
	private void openSubscription() {
		ModSubs fragment = new ModSubs();
		Bundle args = new Bundle();
		args.putInt("ARG_TITLE_RES_ID", R.string.alert_subs);
		args.putString("ARG_ANALYTICS_SCREEN_NAME", "Subscription");
		fragment.setArguments(args);
		
		openFragment(fragment);
	}
	
	@Override
	public void onFragmentAction(String action, Object object) {
		// Only the subscribe action is handled; any other action string is ignored.
		if (action.equals("ACTION_ON_SUBSCRIBE"))
			_billing.purchase(this, "subs", getString(R.string.subs_alert_update_monthly), this);
	}	

	@Override
	public void onBackPressed() {
		// With more than one entry, back closes an open drawer and pops one page. At one entry or
		// fewer, back opens the drawer, and back with the drawer open finishes. Example: two
		// entries → pop to one → drawer opens → activity finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			if (isDrawerOpen())
				closeDrawer();
			
			super.onBackPressed();
		} else {
			if (isDrawerOpen())
				finish();
			else
				openDrawer();
		}
	}
	
	@Override
	public void onPurchaseSuccess(Purchase purchase) {
		super.onPurchaseSuccess(purchase);
		updateBillingMenu();

		String msg = null;
		// Only the two known SKUs set a message. The subscription also reloads the alert source,
		// and once the download finishes the subscription page, if still showing, gives way to the
		// alert map.
		if (purchase.getSku().equals(getString(R.string.inapp_ads_free_id)))
			msg = getString(R.string.billing_ads_free_upgrade_done_msg);
		else if (purchase.getSku().equals(getString(R.string.subs_alert_update_monthly))) {
			ModApp.DefaultAlert.downloadSubscriptionSource(0, new DefaultAlertSource.SourceListener() {
				@Override
				public void onDownloaded() {
					if (getActiveFragment() instanceof ModSubs)
						doMenuClick(R.id.drawer_alert_map);
				}
			});

			msg = getString(R.string.billing_subscription_done_msg);
		}

		Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void onConsumeSuccess(Purchase purchase) {
		super.onConsumeSuccess(purchase);
		updateBillingMenu();
	}

	private void updateBillingMenu() {
		// Hides the banner and the ads-free menu item once the ad-free item is owned; it is rerun
		// after purchase and consume so a consumed item shows them again.
		boolean purchased = Billing.isPurchased(this, getString(R.string.inapp_ads_free_id));
			
		findViewById(R.id.bannerAdBottom).setVisibility(purchased ? View.GONE : View.VISIBLE);
		setMenuVisible(R.id.drawer_ads_free, !purchased);
	}

}
