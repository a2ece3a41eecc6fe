// Stand-in for the Play Billing Library 1.x API (no registry serves that API): a plain store that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows no products and no purchases; only a test's own call adds to SKU_DETAILS or PURCHASES.
 */
public class BillingClient {

    public static final List<SkuDetails> SKU_DETAILS = new ArrayList<>();
    public static final List<Purchase> PURCHASES = new ArrayList<>();

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the caller's thread, while the library reports setup only after
        // its service connects.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /**
     * There is no store service to unbind from.
     */
    public void endConnection() {
    }

    /**
     * Nothing is ever bought here: the listener hears that the flow ended without a purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : SKU_DETAILS)
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.b()))
                found.add(details);
        // Calls back synchronously, unlike the library's asynchronous query.
        responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PURCHASES)
            for (SkuDetails details : SKU_DETAILS)
                if (details.b().equals(purchase.b()) && details.getType().equals(skuType))
                    found.add(purchase);
        return new Purchase.PurchasesResult(BillingResponse.OK, found);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Nothing is checked here, while the library's build() throws when no purchase
            // listener was set.
            return new BillingClient(listener);
        }
    }
}
