// Stand-in for the Play Billing Library 1.x API (no registry serves that API): a plain store that answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
