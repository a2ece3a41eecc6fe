/*
 * Routes the app from launch to its first real screen and then closes itself. On creation it
 * stores the bundled default JSON if none is stored yet. It refreshes the saved SIM readiness flag
 * when phone-state permission is granted, and otherwise reuses the last saved value. It then
 * initializes DefaultSettings and chooses the next screen: onboarding, settings, or a camera
 * permission check. That check leads either to OCR capture or to a permission-request screen, and
 * each path calls finish so the splash screen is not left on the back stack.
 */
package dev.msa.pin.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dev.msa.pin.Application;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TelephonyInfo;
import dev.msa.pin.Utilities.TinyDB;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Splash_Activity extends BaseActivity {
    private TinyDB tinyDb;

    /**
     * Starts OCR capture and finishes this activity, so pressing back from capture does not land
     * on the splash screen; s is not read.
     */
    private void openOcrCapture(String s) {
        Intent intent = new Intent(this, OcrCaptureActivity.class);
        startActivity(intent);
        finish();
    }

    private void startNavigation() {

        tinyDb = new TinyDB(this);
        // store the bundled default JSON on first launch
        if (tinyDb.getString("defJson").isEmpty()) {
            // readDefaultJson returns null when the asset cannot be opened or read.
            String jsonDef = readDefaultJson();
            tinyDb.putString2("defJson", jsonDef);
        }

        // With READ_PHONE_STATE granted, the SIM state is measured now and saved under "IDS";
        // without it, the device cannot be queried, so the value saved on an earlier granted
        // launch is used instead.
        if (ContextCompat.checkSelfPermission(Splash_Activity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            Application.simReady = checkSimCard();
            tinyDb.putBoolean2("IDS", Application.simReady);
        } else {
            Application.simReady = tinyDb.getBoolean("IDS");
        }

        // Must run before hasValidPrimary below, which reads the settings this loads.
        DefaultSettings.getInstance().initialize(this);
        boolean firstRun = tinyDb.getBoolean("firstRun");

        Intent intent = null;
        // While the stored firstRun flag is false, every launch goes to onboarding and skips both
        // the primary-settings check and the camera permission check.
        if (firstRun == false) {
            intent = new Intent(this, OnBoarding.class);
            startActivity(intent);
            finish();

        } else {
            // With a valid primary setting the user goes on to the camera check; without one they
            // are sent to Settings to configure it first.
            if (DefaultSettings.getInstance().hasValidPrimary()) {
                requestCameraPermission();
                finish();
            } else {
                intent = new Intent(this, Settings.class);
                startActivity(intent);
                finish();
            }
        }

    }

    void requestCameraPermission() {
        // Below API 23 (Marshmallow) permissions are granted at install time, so no runtime
        // request is made and capture opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openOcrCapture("checkPermissions");
            return;
        }
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> p, PermissionToken token) {

                        // Even on the rationale path, an already granted camera permission goes
                        // straight to capture; otherwise the permission screen is shown with the
                        // message's string resource id passed as an int extra named "because".
                        if (ContextCompat.checkSelfPermission(Splash_Activity.this, Manifest.permission.CAMERA) ==  PackageManager.PERMISSION_GRANTED) {
                            openOcrCapture("onPermissionRationaleShouldBeShown");
                        } else {
                            Intent intent = new Intent(Splash_Activity.this, ActivityPermissionReq.class);
                            intent.putExtra("because", R.string.ops_n_it_looks_like_pin_dosen_t_have_permissions_to_use_the_camera);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Only CAMERA is requested, so all granted means camera granted; any
                        // denial sends the user to the permission screen with the same message id.
                        if (report.areAllPermissionsGranted()) {
                            openOcrCapture("onPermissionsChecked");
                        } else {
                            Intent intent = new Intent(Splash_Activity.this, ActivityPermissionReq.class);
                            intent.putExtra("because", R.string.ops_n_it_looks_like_pin_dosen_t_have_permissions_to_use_the_camera);
                            startActivity(intent);
                            finish();

                        }
                    }


                })
                .check();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startNavigation();

    }


    /**
     * Reads device ids and readiness for both SIM slots through TelephonyInfo and logs them, but
     * returns true only when both slots report ready, so one ready slot and one not ready gives
     * false.
     */
    public boolean checkSimCard() {
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

        String imeiSIM1 = telephonyInfo.getDeviceId();
        String imeiSIM2 = telephonyInfo.getSecondDeviceId();

        boolean isSIM1Ready = telephonyInfo.isSimReady();
        boolean isSIM2Ready = telephonyInfo.isSecondSimReady();

        Log.e("testSIMCARD", telephonyInfo.hasSecondDeviceId() + " " +
                imeiSIM1 + " " +
                imeiSIM2 + " " +
                isSIM1Ready + " " +
                isSIM2Ready);

        return isSIM1Ready && isSIM2Ready;
    }

    /**
     * Sizes a buffer from available(), fills it with a single read, and decodes it as UTF-8; any
     * IOException is printed and null is returned.
     */
    public String readDefaultJson() {
        String json = null;
        try {
            InputStream is;
            is = getAssets().open("is_1_0_4.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


}
