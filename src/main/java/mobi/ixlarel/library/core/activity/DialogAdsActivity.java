/*
 * Shows a rectangle ad in a dialog and limits how often it appears. The static show method returns
 * early if ads-free is owned or the last showing was too recent. Otherwise it stores the new time
 * in the default shared preferences and starts the activity. onCreate then asks Ecpm for a
 * mediation order and builds an AdRectangle from the rectangle queue. This activity is the
 * listener, so a round with no ad closes the dialog.
 */
package mobi.ixlarel.library.core.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import java.util.Queue;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.ads.AdRectangle;
import mobi.ixlarel.library.core.ads.AdUnit;
import mobi.ixlarel.library.core.ads.Ecpm;
import mobi.ixlarel.library.core.component.Billing;

/**
 * A dialog holding a rectangle ad. It closes itself when no network has an ad to show.
 */
public class DialogAdsActivity extends AppCompatActivity implements AdUnit.AdUnitListener {

    /**
     * Holds the millisecond time of the last showing; a missing value reads as 0, so the first
     * call is never blocked.
     */
    private static final String PREF_KEY_LAST_SHOWN = "PREF_KEY_DIALOG_ADS_LAST_SHOWN";

    private AdUnit _adUnit;

    public static void show(Context context) {
        // With 0 hours the time check never blocks, since now minus the last time is at least 0
        // unless the clock went back.
        show(context, 0);
    }

    /**
     * Shows the dialog unless it was shown less than hours ago or ads-free is owned.
     */
    public static void show(Context context, int hours) {
        if (Billing.isPurchased(context, context.getString(R.string.inapp_ads_free_id)))
            return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // Example with 24 hours: the limit is 86,400,000 ms, so a call 23 hours after the last
        // showing returns here. The L makes the product a long, so a large hours value cannot
        // overflow int.
        if (now - prefs.getLong(PREF_KEY_LAST_SHOWN, 0) < hours * 3600000L)
            return;
        // The time is saved before the start, and apply updates the in-memory value at once, so a
        // second call straight after fails the check.
        prefs.edit().putLong(PREF_KEY_LAST_SHOWN, now).apply();

        // May be called from the application context.
        context.startActivity(new Intent(context, DialogAdsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ads);

        final ViewGroup container = findViewById(R.id.adContainer);
        Ecpm.getResult(this, new Ecpm.EcpmListener() {
            @Override
            public void onEcpmDataReady(Queue<String> ecpmQueueBanner, Queue<String> ecpmQueueRec, int reloadSeconds) {
                // The isDestroyed check keeps the ad from being built into a dialog that is
                // already gone.
                if (!isDestroyed())
                    _adUnit = new AdRectangle(DialogAdsActivity.this, container, ecpmQueueRec, reloadSeconds, DialogAdsActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (_adUnit != null)
            _adUnit.destroy();
        super.onDestroy();
    }

    @Override
    public void onNoAdToShow() {
        // Ends the activity so an empty dialog is not left on screen.
        finish();
    }
}
