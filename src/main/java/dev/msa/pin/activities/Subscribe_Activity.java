/*
 * Offers three purchase plans and starts a Play Billing purchase for the one the user picks.
 * onCreate fills each plan's price label from the static OcrCaptureActivity.skuDetailsList and
 * connects a BillingClient. Tapping a plan goes through purchase, which clears all highlights,
 * then highlights the tapped plan and stores its SKU string in selectedSku. startPurchaseFlow
 * looks that string up in the same shared list and launches the billing flow with the matching
 * entry, so the list must be filled before purchases can start.
 */
package dev.msa.pin.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.loopeer.shadow.ShadowView;

import dev.msa.pin.R;
import dev.msa.pin.Utilities.TinyDB;

import java.util.List;

public class Subscribe_Activity extends BaseActivity {
    private ShadowView sixMonthShadow;
    private ShadowView oneYearShadow;
    private ShadowView lifetimeShadow;
    private TextView freeTrialText;
    private LinearLayout sixMonthLayout;
    private LinearLayout oneYearLayout;
    private LinearLayout lifetimeLayout;
    /**
     * Null until a plan is tapped; afterwards one of "6_months", "year" or "pinco_pro_onetime".
     */
    private String selectedSku;
    /**
     * Built and connected in setupBilling from onCreate; startPurchaseFlow relies on it being
     * non-null.
     */
    private BillingClient billingClient;

    // returns the index of the selected SKU, -1 if not found, -2 if no plan was selected
    private int findSelectedSkuIndex() {
        // Also returned when reading the shared list throws, for example when it is null, because
        // the exception is caught below.
        int ri = -1;
        try {
            if (selectedSku == null) return -2;
            for (int i = 0; i < (OcrCaptureActivity.skuDetailsList).size(); i++) {
                Log.e("xxxx", i + " " + selectedSku + " " + (OcrCaptureActivity.skuDetailsList).get(i).b());
                // Case-insensitive match of selectedSku against each entry's b() value, with the
                // first match winning; e.g. with selectedSku "year" and entry 1 giving "year", the
                // result is 1.
                if (selectedSku.equalsIgnoreCase((OcrCaptureActivity.skuDetailsList).get(i).b())) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ri;
    }

    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup is only logged; no retry is made and the purchase button still
                // calls launchBillingFlow.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    Log.e("billing", "no okk");
                }
            }
        });
    }

    public void backtosettings(View view) {
        onBackPressed();
    }

    public void selectPlan(int id) {
        // Comparisons are against the shadow views' ids, so only a tap on one of those three views
        // selects a plan.
        if (id == lifetimeShadow.getId())
            freeTrialText.setVisibility(View.INVISIBLE);
        else
            freeTrialText.setVisibility(View.VISIBLE);
        int smsid = sixMonthShadow.getId();
        int oysid = oneYearShadow.getId();
        int ltid = lifetimeShadow.getId();

        // Parsed as #AARRGGBB, so the highlight is a partly transparent tint over the row.
        int colorx = Color.parseColor("#68007BFF");
        if (id == smsid) {
            sixMonthLayout.setBackgroundColor(colorx);
            selectedSku = "6_months";
        } else if (id == oysid) {
            oneYearLayout.setBackgroundColor(colorx);
            selectedSku = "year";
        } else if (id == ltid) {
            lifetimeLayout.setBackgroundColor(colorx);
            selectedSku = "pinco_pro_onetime";
        } else
            return;


    }

    /**
     * Resets all three rows so that at most one stays highlighted after the next selectPlan.
     */
    public void clearSelection() {
        sixMonthLayout.setBackgroundColor(Color.TRANSPARENT);
        oneYearLayout.setBackgroundColor(Color.TRANSPARENT);
        lifetimeLayout.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sku);
        sixMonthShadow = findViewById(R.id.sixmsh);
        oneYearShadow = findViewById(R.id.oneyearsh);
        lifetimeShadow = findViewById(R.id.lifetimesh);
        freeTrialText = findViewById(R.id.freedaystrialtv);

        sixMonthLayout = findViewById(R.id.sixmll);
        oneYearLayout = findViewById(R.id.oneyearll);
        lifetimeLayout = findViewById(R.id.ltll);
        new TinyDB(this);
        // Any failure while filling prices, such as a null shared list, is caught so the screen
        // still opens with its default price texts.
        try {
            TextView oneYearPrice = findViewById(R.id.oneyearPrice);
            TextView sixmP = findViewById(R.id.sixmPrice);
            TextView ltP = findViewById(R.id.lifetimePrice);

            // Each entry's a() is shown in the label whose SKU matches its b(); entries matching
            // none of the three SKUs are skipped.
            for (SkuDetails skuDetails : OcrCaptureActivity.skuDetailsList) {
                Log.e("canser", skuDetails.b());
                if (skuDetails.b().equalsIgnoreCase("pinco_pro_onetime")) {
                    ltP.setText(skuDetails.a());
                } else if (skuDetails.b().equalsIgnoreCase("year")) {
                    oneYearPrice.setText(skuDetails.a());
                } else if (skuDetails.b().equalsIgnoreCase("6_months")) {
                    sixmP.setText(skuDetails.a());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupBilling();
    }

    public void purchase(View view) {
        clearSelection();
        selectPlan(view.getId());
    }

    public void startPurchaseFlow(View v) {
        int idx = findSelectedSkuIndex();
        // -1 means the chosen SKU is not in the shared list (or the list could not be read), which
        // is reported with the sign-in message; -2 means no plan was tapped yet.
        if (idx == -1) {
            Toast.makeText(v.getContext(), getString(R.string.you_need_to_sign_in), Toast.LENGTH_LONG).show();
            return;
        } else if (idx == -2) {
            Toast.makeText(v.getContext(), getString(R.string.no_plan_selected), Toast.LENGTH_LONG).show();
            return;
        }
        // The billing flow needs the full SkuDetails object, not just the SKU string, which is why
        // the index into the shared list is looked up first.
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setSkuDetails(OcrCaptureActivity.skuDetailsList.get(idx));

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }
}
