/*
 * Covers purchases, ads and the subscription reminder under Robolectric, reusing DrawerTest.launch
 * and DrawerTest.idle to open MainActivity and let posted work run. Ownership is set with
 * PlayStore.own before the code under test reads it, and the checks look at visible results: the
 * bottom banner, the ads-free drawer item, started activities, stored preferences, posted
 * notifications and files written to app storage. The ad-network order comes from Ecpm.getResult,
 * read once with BaseApp.IsDebug off and once with it on.
 */
package mobi.ixlarel.trafficalert;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Queue;

import mobi.ixlarel.library.core.activity.DialogAdsActivity;
import mobi.ixlarel.library.core.ads.Ecpm;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.trafficalert.module.ModService;
import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertMap;
import mobi.ixlarel.trafficalert.module.object.SubsReminder;
import standin.billing.PlayStore;

import static mobi.ixlarel.trafficalert.DrawerTest.idle;
import static mobi.ixlarel.trafficalert.DrawerTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingAdsTest {
    private final Application _app = RuntimeEnvironment.getApplication();

    @Test
    public void adsFreeTapKeepsAdsUnpaidAndHidesThemWhenOwned() {
        MainActivity activity = launch();
        View banner = activity.findViewById(R.id.bannerAdBottom);
        // First tap with nothing owned: the banner must stay visible and the menu item must
        // remain.
        activity.doMenuClick(R.id.drawer_ads_free);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        MenuItem item = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().findItem(R.id.drawer_ads_free);
        assertTrue(item.isVisible());

        PlayStore.own(_app, "inapp", _app.getString(R.string.inapp_ads_free_id));
        // The same tap after ownership is recorded makes the app see the purchase, hide the banner
        // and hide the item.
        activity.doMenuClick(R.id.drawer_ads_free);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(item.isVisible());
    }

    @Test
    public void ecpmReadsNumberOrTextAndFallsBackOnEmptyOrders() {
        // An array lets the anonymous listener hand its results out, since a captured local must
        // be effectively final; slot 0 holds the banner queue, 1 the rec queue, 2 the boxed reload
        // seconds.
        final Object[] got = new Object[3];
        Ecpm.EcpmListener listener = new Ecpm.EcpmListener() {
            @Override
            public void onEcpmDataReady(Queue<String> banner, Queue<String> rec, int reloadSeconds) {
                got[0] = banner;
                got[1] = rec;
                got[2] = reloadSeconds;
            }
        };
        Ecpm.getResult(_app, listener);
        // Idling lets the result, delivered through the main looper, reach the listener before it
        // is read.
        idle();
        assertEquals("[fb_banner, admob, mopub, house]", got[0].toString());
        assertEquals(45, got[2]);

        // IsDebug is static, so it is reset in finally to keep a failing assertion from leaving
        // debug on for later tests.
        BaseApp.IsDebug = true;
        try {
            Ecpm.getResult(_app, listener);
            idle();
        } finally {
            BaseApp.IsDebug = false;
        }
        // In debug the banner order gains fb_native first, and the reload time drops from 45 to 20
        // seconds.
        assertEquals("[fb_native, fb_banner, admob, mopub, house]", got[0].toString());
        assertEquals("[fb_native, fb_rec, admob, mopub_native, mopub_rec, house]", got[1].toString());
        assertEquals(20, got[2]);
    }

    @Test
    public void adScreenAfterCheckpointClosesWhenNoNetworkFills() {
        MainActivity activity = launch();
        activity.doMenuClick(R.id.drawer_alert_info);
        idle();
        // Sent while the info page is open; with no ad network filling, the activity closes
        // itself.
        LocalBroadcastManager.getInstance(_app).sendBroadcast(new Intent(ModService.ACTION_CHECKPOINT_TRIGGERED));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsDialogShowsOnceInItsHoursAndClosesWithoutAd() {
        DialogAdsActivity.show(_app, 24);
        Intent intent = shadowOf(_app).getNextStartedActivity();
        assertEquals(DialogAdsActivity.class.getName(), intent.getComponent().getClassName());
        // A second show within the same 24 window starts nothing.
        DialogAdsActivity.show(_app, 24);
        assertNull(shadowOf(_app).getNextStartedActivity());

        // Built from the intent captured above; with no ad to show, the dialog finishes on its
        // own.
        DialogAdsActivity dialog = Robolectric.buildActivity(DialogAdsActivity.class, intent).setup().get();
        idle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void subscribingDownloadsTheUpdateAndReturnsToTheMap() throws InterruptedException {
        PlayStore.own(_app, "subs", _app.getString(R.string.subs_alert_update_monthly));
        MainActivity activity = launch();
        activity.doMenuClick(R.id.drawer_alert_subs);
        idle();
        activity.getActiveFragment().getView().findViewById(R.id.btnSubscribe).performClick();
        // Polls up to 50 times, 20 ms apart (about one second), because the download finishes off
        // the main thread; idling after each sleep delivers its result.
        for (int i = 0; i < 50 && !(activity.getActiveFragment() instanceof ModAlertMap); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.getActiveFragment() instanceof ModAlertMap);
        assertTrue(_app.getFileStreamPath("default_alerts.json").exists());
    }

    @Test
    public void reminderSchedulesThenNotifiesWhenDueButNeverASubscriber() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE));
        String key = "PREF_KEY_ALERT_UPDATE_REMIND_TIME";
        // 27 days in milliseconds: 27 × 24 × 3600 × 1000 = 2,332,800,000.
        long month = 27L * 24 * 3600 * 1000;

        assertFalse(SubsReminder.isRemindTime(_app));
        // The first check is not due but stores a reminder time more than 27 days ahead.
        assertTrue(BaseApp.Prefs.getLong(key, 0) > System.currentTimeMillis() + month);
        assertEquals(0, notifications.size());

        // A stored time of 1 ms lies long in the past, so the next check is due.
        BaseApp.Prefs.edit().putLong(key, 1).commit();
        assertTrue(SubsReminder.isRemindTime(_app));
        assertNotNull(notifications.getNotification(1134));
        // After notifying, the reminder is pushed more than 27 days ahead again.
        assertTrue(BaseApp.Prefs.getLong(key, 0) > System.currentTimeMillis() + month);

        PlayStore.own(_app, "subs", _app.getString(R.string.subs_alert_update_monthly));
        // A new Billing instance, given idle time, reads the owned subscription before the
        // reminder is checked.
        new Billing(_app);
        idle();
        BaseApp.Prefs.edit().putLong(key, 1).commit();
        assertFalse(SubsReminder.isRemindTime(_app));
        // For a subscriber the check neither notifies nor reschedules, so the stored value stays
        // 1.
        assertEquals(1, BaseApp.Prefs.getLong(key, 0));
    }
}
