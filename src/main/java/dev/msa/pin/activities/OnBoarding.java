/*
 * Shows the first page. The first tap of next moves to the second page and turns the button into
 * done, and the next tap ends the flow.
 */
package dev.msa.pin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dev.msa.pin.Fragment.First_OnBoarding;
import dev.msa.pin.Fragment.Second_OnBoarding;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.TinyDB;

/**
 * Two pages of how the app works. At the end the first run is marked done and the launch goes on
 * through Splash_Activity; opened as the tutorial ("isJustHowToWOrk") it only closes.
 */
public class OnBoarding extends BaseActivity {
    private Button nextButton;
    /**
     * Flips once, on the first tap, so a page change and the end never happen on the same tap.
     */
    private boolean onLastPage;

    private void showPage(Fragment page) {
        // No back-stack entry is added, so back leaves the activity instead of returning to the
        // first page.
        getSupportFragmentManager().beginTransaction().replace(R.id.onboarding_container, page).commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        showPage(new First_OnBoarding());
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLastPage) {
                    finishOnBoarding();
                } else {
                    onLastPage = true;
                    showPage(new Second_OnBoarding());
                    nextButton.setText(R.string.done);
                }
            }
        });
    }

    private void finishOnBoarding() {
        if (!getIntent().getBooleanExtra("isJustHowToWOrk", false)) {
            // The flag is written before Splash_Activity starts, so it is already stored when that
            // screen runs.
            new TinyDB(this).putBoolean2("firstRun", true);
            startActivity(new Intent(this, Splash_Activity.class));
        }
        finish();
    }
}
