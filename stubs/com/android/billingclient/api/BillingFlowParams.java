// Stand-in for the Play Billing Library 1.x API (no registry serves that API): a plain store that answers unpaid.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        // the product id
        public Builder a(String sku) {
            params.sku = sku;
            return this;
        }

        // the product type
        public Builder b(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return a(skuDetails.b()).b(skuDetails.getType());
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
