/*
 * Wraps a BillingClient that starts connecting in the constructor. A successful connection, and
 * every purchase result that is OK or already-owned, calls refreshOwnedSkus. That method queries
 * in-app items and subscriptions and stores their skus in the "billing" preferences, which the
 * static isPurchased reads without a client. purchase records the sku and listener, then launches
 * the store flow. onPurchasesUpdated looks the sku up in the refreshed set before telling the
 * listener.
 */
package mobi.ixlarel.library.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.ixlarel.library.core.Iab.Purchase;
import mobi.ixlarel.library.core.utils.Utils;

/**
 * Play Store billing. The skus the store reports as owned are kept on the device, so
 * isPurchased answers at once, before any connection; each connection refreshes them.
 */
public class Billing implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onPurchaseSuccess(Purchase purchase);

        void onConsumeSuccess(Purchase purchase);
    }

    private static final String PREF_KEY_OWNED_SKUS = "PREF_KEY_OWNED_SKUS";

    private Context _context;
    private BillingClient _client;
    private BillingListener _listener;
    /**
     * The sku of the last purchase started; onPurchasesUpdated checks that this sku is owned, not
     * the purchases list it receives.
     */
    private String _sku;

    public Billing(Context context) {
        // The application context is kept, so this object does not hold on to the activity that
        // created it.
        _context = context.getApplicationContext();
        _client = BillingClient.newBuilder(_context).setListener(this).build();
        _client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // On any other response nothing is refreshed, and the stored skus stay as they
                // were.
                if (responseCode == BillingResponse.OK)
                    refreshOwnedSkus();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Utils.log(Billing.this, "disconnected");
            }
        });
    }

    public static boolean isPurchased(Context context, String sku) {
        // The default is an empty set, so before the first refresh every sku reads as not owned.
        return prefs(context).getStringSet(PREF_KEY_OWNED_SKUS, new HashSet<String>()).contains(sku);
    }

    /**
     * itemType is "inapp" or "subs". The listener hears only of a purchase that ends owned.
     */
    public void purchase(Activity activity, String itemType, String sku, BillingListener listener) {
        _listener = listener;
        _sku = sku;
        // launchBillingFlow returns at once; the result of the purchase arrives later in
        // onPurchasesUpdated.
        int responseCode = _client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(itemType).build());
        if (responseCode != BillingResponse.OK)
            Utils.log(this, "billing flow not started: " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
        // An item bought before (e.g. on another device) answers ITEM_ALREADY_OWNED and counts
        // as bought.
        if (responseCode == BillingResponse.OK || responseCode == BillingResponse.ITEM_ALREADY_OWNED) {
            refreshOwnedSkus();
            // apply updates the in-memory preferences at once, so this check already sees the set
            // just written.
            if (isPurchased(_context, _sku))
                _listener.onPurchaseSuccess(new Purchase(_sku));
        } else
            Utils.log(this, "purchase of " + _sku + " ended: " + responseCode);
    }

    /**
     * A failed query keeps the skus known before.
     */
    private void refreshOwnedSkus() {
        // A new set is built each time, so a sku the store no longer returns, such as an ended
        // subscription, is dropped when the set is saved.
        Set<String> skus = new HashSet<>();
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            com.android.billingclient.api.Purchase.PurchasesResult result = _client.queryPurchases(type);
            // Returning before the write means one failed type leaves both types as before; for
            // example, if in-app succeeds and subs fails, nothing is written.
            if (result.getResponseCode() != BillingResponse.OK)
                return;
            for (com.android.billingclient.api.Purchase purchase : result.getPurchasesList())
                skus.add(purchase.getSku());
        }
        prefs(_context).edit().putStringSet(PREF_KEY_OWNED_SKUS, skus).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // A separate "billing" file, apart from the default preferences.
        return context.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }
}
