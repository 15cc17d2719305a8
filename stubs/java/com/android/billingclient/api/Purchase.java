/*
 * Stand-in for the Play Billing Library's Purchase (see BillingClient): the store's JSON record
 * of an owned product.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject _json;

    /**
     * The signature is ignored here, unlike the library's Purchase, which keeps it.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        _json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public static class PurchasesResult {
        private final int _responseCode;
        private final List<Purchase> _purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            _responseCode = responseCode;
            _purchases = purchases;
        }

        public int getResponseCode() {
            return _responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return _purchases;
        }
    }
}
