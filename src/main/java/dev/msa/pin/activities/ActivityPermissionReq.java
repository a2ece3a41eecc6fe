/*
 * Shows a reason given as a string resource id, or the default camera message when none is passed,
 * and asks for the camera on each tap of grant. Granting opens OcrCaptureActivity and closes this
 * screen.
 */
package dev.msa.pin.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import dev.msa.pin.R;

/**
 * Says why the camera is needed (the string id comes as the int extra "because") and asks for it
 * again; once granted the capture screen opens.
 */
public class ActivityPermissionReq extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_req);
        ((TextView) findViewById(R.id.because)).setText(getIntent().getIntExtra("because", R.string.ops_n_it_looks_like_pin_dosen_t_have_permissions_to_use_the_camera));
        findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });
    }

    void requestCameraPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startActivity(new Intent(ActivityPermissionReq.this, OcrCaptureActivity.class));
                        // Finishing keeps this screen from staying under the capture screen, so
                        // back doesn't return to the request.
                        finish();
                    }

                    // A refusal does nothing, so the user stays here and can tap grant again.
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request goes on without a separate rationale dialog, since the
                        // screen's text already gives the reason before the system prompt.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }
}
