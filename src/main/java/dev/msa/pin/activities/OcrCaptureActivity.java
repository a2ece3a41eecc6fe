/*
 * Reads card numbers on the capture screen. Each preview frame is wrapped as an NV21 image and
 * passed with the active carrier's QR flag to CardRecognizer, unless a PIN is already showing; a
 * picked picture goes the same way by its Uri. The first result sets isProcessing and shows
 * CheckFragment, and a retry arriving as value 1 clears the flag so frames are read again. The
 * camera opens in onResume and is released in onPause, and the preview starts only once the
 * surface exists. Billing fills skuDetailsList and stores purchase flags in TinyDB.
 */
package dev.msa.pin.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import dev.msa.pin.Fragment.CheckFragment;
import dev.msa.pin.MainListener;
import dev.msa.pin.Pojos.CarrierPojo;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TinyDB;
import dev.msa.pin.listeners.Advs;
import dev.msa.pin.recognizers.CardRecognizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture screen: camera frames, or a picked picture, go to CardRecognizer; a card number it
 * finds opens CheckFragment, whose call and copy come back here through Advs and whose retry
 * through MainListener. It also reads the plans and purchases that billing reports.
 */
public class OcrCaptureActivity extends BaseActivity implements CardRecognizer.DetectorListener,
        Advs.MainListenerInterface, MainListener.MainListenerInterface, Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Request code that matches the picker's result in onActivityResult to the pick-picture
     * button.
     */
    private static final int PICK_PICTURE = 7;

    // set while a PIN is shown: camera frames are dropped until retry clears it
    public static boolean isProcessing;
    /**
     * Static and shared: each successful billing connection replaces it with a fresh list, which
     * the asynchronous detail queries then fill as they answer.
     */
    public static List<SkuDetails> skuDetailsList = new ArrayList<>();

    private final CardRecognizer recognizer = new CardRecognizer();
    private Camera camera;
    private SurfaceHolder holder;
    private BillingClient billingClient;
    private TinyDB tinyDb;

    /**
     * The digits of text, spaces and dashes dropped, when they are all digits, text holds none of
     * the active carrier's qrSearchBlackStrings and, for a carrier that searches numbers, their
     * count is its digitsLength; "null" otherwise.
     */
    public static String normalizeCardNumber(String text) {
        CarrierPojo carrier = DefaultSettings.getInstance().getActiveCarrier();
        // Example: "1234-5678 9012 345" becomes "123456789012345", 15 digits. It is kept only if
        // the carrier searches no numbers or its digitsLength is 15.
        String digits = text.replaceAll("[\\s-]", "");
        if (!digits.matches("[0-9]+") || (carrier.isNumSearch() && digits.length() != carrier.getDigitsLength()))
            return "null";
        for (String blackString : carrier.getQrSearchBlackStrings()) {
            // Black strings are matched against the original text, not the digits. Empty ones are
            // skipped because every text contains the empty string.
            if (!blackString.isEmpty() && text.contains(blackString))
                return "null";
        }
        return digits;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_capture);
        tinyDb = new TinyDB(this);
        // Initialized before the camera opens in onResume or a picture is picked, since both paths
        // ask it for the active carrier.
        DefaultSettings.getInstance().initialize(this);
        recognizer.setListener(this);
        // CheckFragment's call and copy reach onShowAds through Advs, and its retry reaches
        // onValue through MainListener.
        Advs.getInstance().setListener(this);
        MainListener.getInstance().setListener(this);

        holder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.pick_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
            }
        });
        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OcrCaptureActivity.this, Settings.class));
                // The capture screen is closed rather than kept under Settings.
                finish();
            }
        });
        setupBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera. setPreviewCallback
            // then throws, the exception is caught, and camera stays null, which startPreview and
            // onPause both check.
            camera = Camera.open();
            // the preview starts once the surface is created
            camera.setPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            // Nulling the field stops a later surface or pause from touching it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // With no open camera (none found, or opening failed), the surface gets no preview.
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Dropping frames while a PIN shows stops a new result from replacing the fragment.
        // onResult checks the flag again for results already on their way.
        if (isProcessing)
            return;
        // Width and height come from the camera's current preview size, so the bytes are read with
        // the layout the camera actually uses; NV21 is the platform's default preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();
        FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(data, new FirebaseVisionImageMetadata.Builder()
                .setWidth(size.width)
                .setHeight(size.height)
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .build());
        recognizer.recognize(image, DefaultSettings.getInstance().getActiveCarrier().isQrSearch());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this activity's own picker request is read, and only when accepted with data; a
        // cancelled pick does nothing.
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null)
            return;
        try {
            recognizer.recognizeUri(this, data.getData(), DefaultSettings.getInstance().getActiveCarrier().isQrSearch());
        } catch (IOException e) {
            e.printStackTrace();
            // A picture that can't be read is reported the same way as one with no number.
            onNotFound();
        }
    }

    @Override
    public void onResult(String result, int confidence) {
        // The flag is set before the fragment is committed, so later results are ignored until
        // retry clears it. The result text goes to CheckFragment through withData.
        if (isProcessing)
            return;
        isProcessing = true;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new CheckFragment().withData(null, result))
                .commit();
    }

    @Override
    public void onNotFound() {
        Toast.makeText(this, R.string.not_found, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowAds(String code, String action) {
        // Actions other than "call" and "copy" are ignored. The copied clip is labelled with the
        // recharge code string.
        if ("call".equals(action)) {
            requestCallPermission(code);
        } else if ("copy".equals(action)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.recharge_code), code));
            Toast.makeText(this, R.string.copied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dials code once the user grants CALL_PHONE; refused, nothing is dialled.
     */
    void requestCallPermission(final String code) {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CALL_PHONE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Uri.encode escapes # to %23 and leaves * as it is, so "*858*9…#" becomes
                        // "tel:*858*9…%23" and dials intact.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code))));
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(OcrCaptureActivity.this, R.string.call_permission_needed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    public void onValue(int value) {
        // Only value 1 clears the flag; any other value leaves frames dropped.
        if (value == 1)
            isProcessing = false;
    }

    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                // After a successful purchase update, both flags are read again from the purchases
                // the billing client reports.
                if (responseCode == BillingClient.BillingResponse.OK)
                    readPurchases();
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Nothing is queried unless setup reports OK.
                if (responseCode != BillingClient.BillingResponse.OK)
                    return;
                // The list is replaced before the queries so that a second connection doesn't add
                // every product twice.
                skuDetailsList = new ArrayList<>();
                querySkuDetails(BillingClient.SkuType.SUBS, "6_months", "year");
                querySkuDetails(BillingClient.SkuType.INAPP, "pinco_pro_onetime");
                readPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails(String skuType, String... skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> details) {
                if (responseCode == BillingClient.BillingResponse.OK && details != null)
                    skuDetailsList.addAll(details);
            }
        });
    }

    /**
     * Any subscription sets "issubs"; the one-time "pinco_pro_onetime" product sets "ilt".
     */
    private void readPurchases() {
        tinyDb.putBoolean2("issubs", !billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().isEmpty());
        boolean lifetime = false;
        // The flag turns true if any in-app purchase's b() equals "pinco_pro_onetime"; with no
        // in-app purchases it stays false.
        for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            if ("pinco_pro_onetime".equals(purchase.b()))
                lifetime = true;
        }
        tinyDb.putBoolean2("ilt", lifetime);
    }
}
