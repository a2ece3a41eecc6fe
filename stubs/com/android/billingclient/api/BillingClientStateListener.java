// Stand-in for the Play Billing Library 1.x API (no registry serves that API): a plain store that answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
