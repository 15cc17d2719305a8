/*
 * Stand-in for the Play Billing Library's BillingFlowParams (see BillingClient): the product a
 * purchase flow is for.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String _sku;
    private String _skuType;

    public String getSku() {
        return _sku;
    }

    public String getSkuType() {
        return _skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams _params = new BillingFlowParams();

        public Builder setSku(String sku) {
            _params._sku = sku;
            return this;
        }

        public Builder setType(String type) {
            _params._skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return _params;
        }
    }
}
