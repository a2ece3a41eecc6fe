/*
 * Static helpers that leave saved state behind and move Robolectric's main looper forward.
 * saveCarrier writes to TinyDB and the DefaultSettings singleton and then reloads the singleton.
 * answerPermission completes one Dexter request: it builds DexterActivity from the intent the
 * caller started and feeds it the answer. Call answerPermission right after the step that asks for
 * the permission, because it reads the caller's next started activity.
 */
package dev.msa.pin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

import dev.msa.pin.Pojos.CarrierPojo;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TinyDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the saved state a user leaves behind, and the end of each permission
 * flow (Dexter keeps its state between tests, so every flow started is finished).
 */
class TestSupport {

    /** A first run that went through onboarding and saved Egypt's first carrier for SIM 1. */
    static void saveCarrier() {
        // Uses the application context, so the saved state outlives any activity a test builds.
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putBoolean2("firstRun", true);
        CarrierPojo carrier = new CarrierPojo();
        carrier.setEnglishName("Nile Mobile");
        carrier.setPrefix("*858*");
        carrier.setSuffix("#");
        carrier.setDigitsLength(15);
        // Slot 0 is SIM 1. Initializing after the save keeps the singleton's in-memory values in
        // step with what was written.
        DefaultSettings.getInstance().saveCarrier(carrier, "EG", RuntimeEnvironment.getApplication(), 0);
        DefaultSettings.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Answers the permission request that from started through Dexter: grant or refuse it, as the
     * user would in the system dialog.
     */
    static void answerPermission(Activity from, String permission, boolean grant) {
        // Runs posted work first, so a request the caller posted has already started Dexter.
        idle();
        // a permission granted before is not asked again
        if (from.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
            return;
        // Takes the oldest unread started activity, so any earlier activity that was never read
        // makes the assert below fail.
        Intent dexter = shadowOf(from).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity dexterActivity = Robolectric.buildActivity(DexterActivity.class, dexter).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexterActivity).getLastRequestedPermission();
        // Null when DexterActivity asked the system nothing; then only the looper is run.
        if (request != null) {
            // the system's permission dialog, which the answer below stands for
            shadowOf(dexterActivity).getNextStartedActivity();
            if (grant)
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            dexterActivity.onRequestPermissionsResult(request.requestCode, new String[]{permission},
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, as the background work of a task ends. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // A 30-second wall-clock limit. Each pass sleeps 20 ms of real time for background
        // threads, then moves the looper's clock 20 ms to run tasks that have come due. A false
        // done past the limit fails with timed out, and an exception from done propagates.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
