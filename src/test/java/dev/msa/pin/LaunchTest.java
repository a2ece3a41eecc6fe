/*
 * Drives the launch screens in Robolectric and reads where each one goes from the activity it
 * started next. The first test moves saved state forward step by step, checking each route in
 * turn: with no firstRun the app goes to OnBoarding, with firstRun to Settings, and with a saved
 * carrier the camera request decides between OcrCaptureActivity and ActivityPermissionReq. Each
 * step relies on the state the one before left behind, so the steps can't be reordered. Camera
 * answers go through TestSupport.answerPermission, which expects the request to be the next
 * started activity.
 */
package dev.msa.pin;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TinyDB;
import dev.msa.pin.activities.ActivityPermissionReq;
import dev.msa.pin.activities.CountryAndCarrier_Activity;
import dev.msa.pin.activities.OcrCaptureActivity;
import dev.msa.pin.activities.OnBoarding;
import dev.msa.pin.activities.Settings;
import dev.msa.pin.activities.Splash_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch and its routes, onboarding, the carrier picker and the camera refused screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Robolectric's queue of started activities is consumed: each call removes and returns the
     * oldest unread intent, and gives null once none are left.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws NullPointerException when nothing was started, which fails the test instead of
     * asserting.
     */
    private static String nextScreen(android.app.Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void launchStoresDefaultsAndRoutesByFirstRunAndCarrier() {
        // settings with no primary carrier loaded yet hold no valid one
        assertFalse(new DefaultSettings().hasValidPrimary());
        // First launch, with no firstRun flag saved.
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertEquals(OnBoarding.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        // The splash must save exactly what readDefaultJson returns under the key defJson.
        assertEquals(splash.readDefaultJson(), new TinyDB(splash).getString("defJson"));

        // Marks onboarding as done; with no carrier saved yet, the splash then routes to Settings.
        new TinyDB(splash).putBoolean2("firstRun", true);
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertEquals(Settings.class.getName(), nextScreen(splash));

        // With SIM 1's carrier saved, the splash now asks for the camera, and granting it leads to
        // OcrCaptureActivity.
        TestSupport.saveCarrier();
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        TestSupport.answerPermission(splash, Manifest.permission.CAMERA, true);
        assertEquals(OcrCaptureActivity.class.getName(), nextScreen(splash));

        // The grant from the step above stays on the application, so it is taken back here;
        // otherwise answerPermission would find the camera granted and return without answering
        // any request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        TestSupport.answerPermission(splash, Manifest.permission.CAMERA, false);
        Intent refused = next(splash);
        assertEquals(ActivityPermissionReq.class.getName(), refused.getComponent().getClassName());

        // Built from the splash's own intent, so the screen gets whatever extras the refusal
        // carried.
        ActivityPermissionReq permissionReq = Robolectric.buildActivity(ActivityPermissionReq.class, refused).setup().get();
        assertEquals(splash.getString(R.string.ops_n_it_looks_like_pin_dosen_t_have_permissions_to_use_the_camera),
                ((TextView) permissionReq.findViewById(R.id.because)).getText().toString());
        // The grant button starts a fresh Dexter request; answering it with a grant sends the user
        // on to capture and closes this screen.
        permissionReq.findViewById(R.id.grant).performClick();
        TestSupport.answerPermission(permissionReq, Manifest.permission.CAMERA, true);
        assertEquals(OcrCaptureActivity.class.getName(), nextScreen(permissionReq));
        assertTrue(permissionReq.isFinishing());
    }

    @Test
    public void onboardingMarksFirstRunDoneAndTutorialOnlyCloses() {
        OnBoarding onBoarding = Robolectric.buildActivity(OnBoarding.class).setup().get();
        assertTrue(onBoarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_container) instanceof dev.msa.pin.Fragment.First_OnBoarding);
        onBoarding.findViewById(R.id.next).performClick();
        // The fragment swap after the first tap is only applied once the main looper runs.
        TestSupport.idle();
        assertTrue(onBoarding.getSupportFragmentManager().findFragmentById(R.id.onboarding_container) instanceof dev.msa.pin.Fragment.Second_OnBoarding);
        onBoarding.findViewById(R.id.next).performClick();
        assertTrue(new TinyDB(onBoarding).getBoolean("firstRun"));
        assertEquals(Splash_Activity.class.getName(), nextScreen(onBoarding));
        assertTrue(onBoarding.isFinishing());

        // Resets the flag, so the checks below show that tutorial mode leaves it untouched.
        new TinyDB(onBoarding).putBoolean2("firstRun", false);
        Intent tutorial = new Intent(RuntimeEnvironment.getApplication(), OnBoarding.class).putExtra("isJustHowToWOrk", true);
        onBoarding = Robolectric.buildActivity(OnBoarding.class, tutorial).setup().get();
        onBoarding.findViewById(R.id.next).performClick();
        onBoarding.findViewById(R.id.next).performClick();
        assertTrue(onBoarding.isFinishing());
        // In tutorial mode the last tap only closes the screen and starts nothing.
        assertEquals(null, next(onBoarding));
        assertFalse(new TinyDB(onBoarding).getBoolean("firstRun"));
    }

    @Test
    public void carrierPickerRefusesPlaceholderThenSavesTheChoiceForItsSlot() {
        // Runs the splash before the picker, so TinyDB holds what the splash stores at launch.
        assertEquals(OnBoarding.class.getName(), nextScreen(Robolectric.buildActivity(Splash_Activity.class).setup().get()));
        Intent firstRun = new Intent(RuntimeEnvironment.getApplication(), CountryAndCarrier_Activity.class)
                .putExtra("simID", 0).putExtra("fst_run", true);
        CountryAndCarrier_Activity picker = Robolectric.buildActivity(CountryAndCarrier_Activity.class, firstRun).setup().get();
        Spinner countries = picker.findViewById(R.id.country_spinner);
        Spinner carriers = picker.findViewById(R.id.carrier_spinner);
        // Save with no real choice made shows the pick_country_and_carrier toast and keeps the
        // screen open.
        assertEquals(4, countries.getCount());
        picker.findViewById(R.id.save).performClick();
        assertEquals(picker.getString(R.string.pick_country_and_carrier), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        countries.setSelection(2);
        // Lets the spinner deliver its new selection, which refills the carrier spinner with the
        // Carrier placeholder and the one carrier of that country.
        TestSupport.idle();
        assertEquals("Carrier", carriers.getAdapter().getItem(0));
        assertEquals("Petra Cell", carriers.getAdapter().getItem(1));
        assertEquals(2, carriers.getCount());
        carriers.setSelection(1);
        picker.findViewById(R.id.save).performClick();
        assertEquals(Splash_Activity.class.getName(), nextScreen(picker));
        assertTrue(picker.isFinishing());

        // Reloads the singleton from storage, so the checks read what the save wrote. simID 0
        // filled only the primary slot, so no secondary is valid.
        DefaultSettings.getInstance().initialize(picker);
        assertTrue(DefaultSettings.getInstance().hasValidPrimary());
        assertEquals("JO", DefaultSettings.getInstance().getPrimaryCountryCode());
        assertEquals("*120*", DefaultSettings.getInstance().getPrimaryCarrier().getPrefix());
        assertEquals(14, DefaultSettings.getInstance().getPrimaryCarrier().getDigitsLength());
        assertFalse(DefaultSettings.getInstance().hasValidSecondary());

        Intent child = new Intent(RuntimeEnvironment.getApplication(), CountryAndCarrier_Activity.class)
                .putExtra("simID", 0).putExtra("isChiledOfThisActivity", true);
        // With isChiledOfThisActivity the picker preselects the saved country and carrier
        // positions. Saving then only closes it and starts nothing, unlike the first-run path,
        // which starts the splash.
        picker = Robolectric.buildActivity(CountryAndCarrier_Activity.class, child).setup().get();
        assertEquals(2, ((Spinner) picker.findViewById(R.id.country_spinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) picker.findViewById(R.id.carrier_spinner)).getSelectedItemPosition());
        picker.findViewById(R.id.save).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(null, next(picker));
    }
}
