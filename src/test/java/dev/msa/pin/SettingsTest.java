/*
 * Tests the Settings list and the screens it leads to, plus Subscribe_Activity, ShareIntent and
 * MyFirebaseMessagingService, in Robolectric. Rows are read by creating and binding a fresh
 * ViewHolder for every adapter position, not from the views the list laid out, and a row is tapped
 * by clicking that holder's itemView, so each action must be attached when the row is bound. Most
 * tests first call TestSupport.saveCarrier so SIM 1 has a carrier; openSettings then grants the
 * phone-state request Settings makes. BillingClient's static SKU_DETAILS and PURCHASES lists act
 * as the store for every test in the run, so each test leaves them empty.
 */
package dev.msa.pin;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.RemoteMessage;

import dev.msa.pin.Utilities.TelephonyInfo;
import dev.msa.pin.Utilities.TinyDB;
import dev.msa.pin.activities.CountryAndCarrier_Activity;
import dev.msa.pin.activities.OcrCaptureActivity;
import dev.msa.pin.activities.OnBoarding;
import dev.msa.pin.activities.Settings;
import dev.msa.pin.activities.ShareIntent;
import dev.msa.pin.activities.Splash_Activity;
import dev.msa.pin.activities.Subscribe_Activity;
import dev.msa.pin.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings list and its actions, dual SIM, subscribe, share and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void emptyTheStore() {
        // Without this, a store filled by one test would still sell and hold purchases in
        // whichever test runs next.
        BillingClient.SKU_DETAILS.clear();
        BillingClient.PURCHASES.clear();
    }

    private static ActivityController<Settings> openSettings() {
        // The phone-state request is answered straight away because TestSupport.answerPermission
        // reads the next started activity, which must still be the Dexter one.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        TestSupport.answerPermission(controller.get(), Manifest.permission.READ_PHONE_STATE, true);
        return controller;
    }

    /** Each row as shown: a header's title, or an item's name and description. */
    private static List<RecyclerView.ViewHolder> rows(Settings settings) {
        // Rows are built for every adapter position, including ones that would sit off screen. The
        // holders are never attached to the list, so each call gives new views that reflect the
        // adapter's data at that moment.
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        TextView view = row.itemView.findViewById(id);
        // Null when the row's layout has no view with that id, which is how headers tells header
        // rows from item rows.
        return view == null ? null : view.getText().toString();
    }

    private static List<String> headers(Settings settings) {
        List<String> headers = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(settings))
            if (text(row, R.id.header_iv) != null)
                headers.add(text(row, R.id.header_iv));
        return headers;
    }

    /** The description of the first row named name. */
    private static String describe(Settings settings, String name) {
        // Null when no row has that name, so an assertEquals against it fails with a clear
        // mismatch.
        for (RecyclerView.ViewHolder row : rows(settings))
            if (name.equals(text(row, R.id.name_tv)))
                return text(row, R.id.desc_tv);
        return null;
    }

    private static void tap(Settings settings, int nameId) {
        for (RecyclerView.ViewHolder row : rows(settings))
            if (settings.getString(nameId).equals(text(row, R.id.name_tv))) {
                row.itemView.performClick();
                return;
            }
        // Failing loudly here keeps a renamed or missing row from passing silently as a no-op.
        throw new AssertionError("no row " + settings.getString(nameId));
    }

    private static Intent next(Settings settings) {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachRowRunsItsAction() {
        TestSupport.saveCarrier();
        ActivityController<Settings> controller = openSettings();
        Settings settings = controller.get();
        assertEquals("Nile Mobile \uD83C\uDDEA\uD83C\uDDEC", describe(settings, settings.getString(R.string.picked_carrier)));
        // Built from saveCarrier's values: the prefix *858*, the digit count 15 in parentheses,
        // then the suffix #.
        assertEquals("*858* (15 digits) #", describe(settings, settings.getString(R.string.recharge_code)));

        tap(settings, R.string.picked_carrier);
        Intent picker = next(settings);
        assertEquals(CountryAndCarrier_Activity.class.getName(), picker.getComponent().getClassName());
        // The SIM 1 row passes slot 0 to the picker.
        assertEquals(0, picker.getIntExtra("simID", -1));

        tap(settings, R.string.recharge_code);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        tap(settings, R.string.contact_us);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        // The email option starts a chooser that wraps an ACTION_SENDTO intent, and closes the
        // sheet.
        sheet.findViewById(R.id.email).performClick();
        Intent email = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(sheet.isShowing());

        tap(settings, R.string.about);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pinco v.1.0.4 (104)", ((TextView) about.findViewById(R.id.ver)).getText().toString());

        tap(settings, R.string.instagram);
        assertEquals("http://instagram.com/_u/exampleapp", next(settings).getDataString());
        tap(settings, R.string.facebook);
        assertEquals("https://www.facebook.com/ExamplePage/", next(settings).getDataString());
        tap(settings, R.string.rate_me);
        assertEquals("market://details?id=dev.msa.pin", next(settings).getDataString());
        tap(settings, R.string.share_);
        assertEquals(ShareIntent.class.getName(), next(settings).getComponent().getClassName());
        tap(settings, R.string.pinco_premium);
        assertEquals(Subscribe_Activity.class.getName(), next(settings).getComponent().getClassName());
        tap(settings, R.string.howtouse);
        Intent tutorial = next(settings);
        assertEquals(OnBoarding.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("isJustHowToWOrk", false));

        // Back from Settings leads to the capture screen and finishes Settings.
        settings.onBackPressed();
        assertEquals(OcrCaptureActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // once closed, it answers no row of the Settings opened after it
        controller.pause().stop().destroy();
        Settings again = openSettings().get();
        // Counts shown dialogs before and after one tap: a second new dialog would mean the
        // destroyed Settings still answers rows of the new one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(again, R.string.about);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void creditDialogAndRewardGrowTheCredit() {
        TestSupport.saveCarrier();
        ActivityController<Settings> controller = openSettings();
        Settings settings = controller.get();
        String credit = settings.getString(R.string.offline_credit);
        // The credit row's name is the offline_credit string followed by the count in parentheses,
        // starting at (0x).
        assertEquals(settings.getString(R.string.offlinecreditdesc), describe(settings, credit + " (0x)"));

        for (RecyclerView.ViewHolder row : rows(settings))
            if ((credit + " (0x)").equals(text(row, R.id.name_tv)))
                row.itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(settings.getString(R.string.no_ads_av), ShadowToast.getTextOfLatestToast());

        // Even a null reward counts: one call moves the count from 0x to 2x, and it shows only
        // after pause and resume make Settings build its rows again.
        settings.onRewarded(null);
        controller.pause().resume();
        assertEquals(settings.getString(R.string.offlinecreditdesc), describe(settings, credit + " (2x)"));
    }

    @Test
    public void sectionsFollowTheSavedState() {
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean2("firstRun", true);
        // With firstRun set and no carrier saved, the splash starts Settings; that intent is
        // reused here so Settings opens as the app would open it.
        Intent noCarrier = shadowOf(Robolectric.buildActivity(Splash_Activity.class).setup().get()).getNextStartedActivity();
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class, noCarrier).setup();
        TestSupport.answerPermission(controller.get(), Manifest.permission.READ_PHONE_STATE, true);
        // Once phone state is granted, Settings sends a user with no carrier to the picker in
        // first-run mode and finishes itself.
        Intent firstRun = next(controller.get());
        assertEquals(CountryAndCarrier_Activity.class.getName(), firstRun.getComponent().getClassName());
        assertTrue(firstRun.getBooleanExtra("fst_run", false));
        assertTrue(controller.get().isFinishing());

        TestSupport.saveCarrier();
        Settings settings = openSettings().get();
        assertEquals(Arrays.asList("SIM 1 carrier", "Credit", "Pinco Premium", "Social", "Help"), headers(settings));

        TinyDB tinyDB = new TinyDB(settings);
        // A lifetime purchase removes the Credit section and changes the premium row's
        // description.
        tinyDB.putBoolean2("ilt", true);
        settings = openSettings().get();
        assertEquals(Arrays.asList("SIM 1 carrier", "Pinco Premium", "Social", "Help"), headers(settings));
        assertEquals(settings.getString(R.string.youalreadyprolifetime), describe(settings, "Pinco Premium"));

        // With both issubs and ilt set, the subscription text is shown, so issubs takes
        // precedence.
        tinyDB.putBoolean2("issubs", true);
        settings = openSettings().get();
        assertEquals(settings.getString(R.string.youalreadysku), describe(settings, "Pinco Premium"));
    }

    @Test
    public void bothSimsReadyShowTheSecondCarrier() throws Exception {
        TestSupport.saveCarrier();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyInfo keeps its first reading in the static field instance. Clearing it before
        // each launch makes getInstance read the SIM states the shadow was just given.
        Field cached = TelephonyInfo.class.getDeclaredField("instance");
        cached.setAccessible(true);

        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        cached.set(null, null);
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        TestSupport.answerPermission(splash, Manifest.permission.CAMERA, true);
        assertEquals(OcrCaptureActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With SIM 2 absent, the splash stores IDS as false.
        assertFalse(new TinyDB(splash).getBoolean("IDS"));

        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        cached.set(null, null);
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        TestSupport.answerPermission(splash, Manifest.permission.CAMERA, true);
        assertTrue(new TinyDB(splash).getBoolean("IDS"));
        // Both SIMs ready: the splash stores IDS as true and sets the static Application.simReady.
        assertTrue(Application.simReady);
        // a platform that keeps the device id from ordinary apps still gives the SIM states
        shadowOf(telephony).setReadPhoneStatePermission(false);
        cached.set(null, null);
        assertTrue(TelephonyInfo.getInstance(splash).isSecondSimReady());

        Settings settings = openSettings().get();
        assertEquals(Arrays.asList("SIM 1 carrier", "SIM 2 carrier", "Credit", "Pinco Premium", "Social", "Help"), headers(settings));
        List<RecyclerView.ViewHolder> rows = rows(settings);
        // Position 4 is the SIM 2 carrier row. It reads notsetyet because only SIM 1 was saved,
        // and tapping it opens the picker for slot 1.
        assertEquals(settings.getString(R.string.notsetyet), text(rows.get(4), R.id.desc_tv));
        rows.get(4).itemView.performClick();
        Intent second = next(settings);
        assertEquals(CountryAndCarrier_Activity.class.getName(), second.getComponent().getClassName());
        assertEquals(1, second.getIntExtra("simID", -1));
    }

    @Test
    public void subscribeHighlightsThePlanAndRefusesWrongUse() throws Exception {
        Subscribe_Activity subscribe = Robolectric.buildActivity(Subscribe_Activity.class).setup().get();
        // Starting a purchase before any plan is chosen only toasts no_plan_selected.
        subscribe.startPurchaseFlow(subscribe.findViewById(R.id.sixmsh));
        assertEquals(subscribe.getString(R.string.no_plan_selected), ShadowToast.getTextOfLatestToast());

        subscribe.findViewById(R.id.oneyearsh).performClick();
        // Choosing a plan gives its container the fixed highlight colour asserted here. With an
        // empty store, the purchase ends in the you_need_to_sign_in toast.
        assertEquals(0x68007BFF, ((android.graphics.drawable.ColorDrawable) subscribe.findViewById(R.id.oneyearll).getBackground()).getColor());
        subscribe.startPurchaseFlow(subscribe.findViewById(R.id.oneyearsh));
        assertEquals(subscribe.getString(R.string.you_need_to_sign_in), ShadowToast.getTextOfLatestToast());

        // a store that sells the year plan, to someone who bought it
        BillingClient.SKU_DETAILS.add(new SkuDetails("{\"productId\":\"year\",\"type\":\"subs\",\"price\":\"$9.99\"}"));
        BillingClient.PURCHASES.add(new Purchase("{\"productId\":\"year\"}", ""));
        // create alone is enough for the capture screen to read the store: it keeps the one SKU in
        // the static skuDetailsList and marks a subscription, not a lifetime purchase.
        OcrCaptureActivity capture = Robolectric.buildActivity(OcrCaptureActivity.class).create().get();
        assertEquals(1, OcrCaptureActivity.skuDetailsList.size());
        assertTrue(new TinyDB(capture).getBoolean("issubs"));
        assertFalse(new TinyDB(capture).getBoolean("ilt"));

        subscribe = Robolectric.buildActivity(Subscribe_Activity.class).setup().get();
        // The price shown comes from the stored SKU.
        assertEquals("$9.99", ((TextView) subscribe.findViewById(R.id.oneyearPrice)).getText().toString());
        subscribe.findViewById(R.id.oneyearsh).performClick();
        int toasts = ShadowToast.shownToastCount();
        subscribe.startPurchaseFlow(subscribe.findViewById(R.id.oneyearsh));
        // For a plan already owned, starting the purchase adds no toast; the count is compared
        // because the latest toast is still the one from before.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOpensATextChooser() {
        ShareIntent share = Robolectric.buildActivity(ShareIntent.class).setup().get();
        // The argument is passed as null, as a click handler would pass its view.
        share.share(null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Pinco"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void dataMessageShowsANotificationThatOpensTheCaptureScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle notificationOnly = new Bundle();
        notificationOnly.putString("gcm.notification.body", "hello");
        service.onMessageReceived(new RemoteMessage(notificationOnly));
        // A message with only a notification payload makes the service post nothing.
        assertEquals(0, shadowOf(manager).size());

        Bundle data = new Bundle();
        data.putString("body", "New cards are in");
        service.onMessageReceived(new RemoteMessage(data));
        // A data message with a body is posted as notification 0, titled Pinco, whose tap opens
        // the capture screen.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Pinco", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New cards are in", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(OcrCaptureActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
