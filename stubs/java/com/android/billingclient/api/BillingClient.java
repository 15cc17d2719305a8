/*
 * Stand-in for the Play Billing Library's BillingClient and the Play Store app behind it. No
 * store runs here: the user owns what standin.billing.PlayStore holds (nothing, unless a test
 * sets a purchase there) and no payment can be made, so a purchase flow ends USER_CANCELED, or
 * ITEM_ALREADY_OWNED for an owned item. Callbacks come on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.billing.PlayStore;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context _context;
    private final PurchasesUpdatedListener _listener;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private boolean _ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        _context = context;
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!_ready)
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (String sku : PlayStore.owned(_context, skuType))
                purchases.add(new Purchase(new JSONObject().put("productId", sku).put("packageName", _context.getPackageName()).toString(), ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!_ready)
            return BillingResponse.SERVICE_DISCONNECTED;
        // No purchase screen opens here and the activity is not used, unlike the library, which
        // shows the Play Store purchase flow. The listener then gets only ITEM_ALREADY_OWNED or
        // USER_CANCELED, with a null list.
        final int responseCode = PlayStore.owned(_context, params.getSkuType()).contains(params.getSku())
                ? BillingResponse.ITEM_ALREADY_OWNED : BillingResponse.USER_CANCELED;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _listener.onPurchasesUpdated(responseCode, null);
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private final Context _context;
        private PurchasesUpdatedListener _listener;

        private Builder(Context context) {
            _context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_context, _listener);
        }
    }
}
