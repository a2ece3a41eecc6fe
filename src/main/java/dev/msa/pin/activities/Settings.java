/*
 * Shows the settings screen as a sectioned list built from stored preferences and the carrier
 * defaults, and reacts to taps that arrive as strings on the application bus. onCreate restores
 * the dual-SIM flag, asks for the phone-state permission, connects billing, builds the list and
 * then subscribes to the bus. onResume rebuilds the list each time the screen comes back, so
 * changes made in the carrier picker show up. Each item's value string matches a FunctionNames
 * constant, and the bus consumer maps that string to the dialog or activity it opens. Rewarded
 * video ads are set up only for users who are neither subscribed nor lifetime, and each reward
 * adds two to the stored "cou" counter shown on the credit item.
 */
package dev.msa.pin.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import dev.msa.pin.Application;
import dev.msa.pin.Pojos.SectionItem;
import dev.msa.pin.Pojos.Settings_Section;
import dev.msa.pin.R;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.Utilities.TelephonyInfo;
import dev.msa.pin.Utilities.TinyDB;
import dev.msa.pin.Utilities.Utilities;
import dev.msa.pin.settings_data.MySection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.michaelbel.bottomsheet.BottomSheet;

/**
 * Implements RewardedVideoAdListener so the ad instance created in initAds reports its load, close
 * and reward events back to this activity.
 */
public class Settings extends BaseActivity implements RewardedVideoAdListener {
	private Class activityClass;
	/**
	 * Created in onCreate; the permission callback and onRewarded read and write through it, so
	 * they rely on onCreate having run first.
	 */
	private TinyDB tinyDb;
	/**
	 * Holds the last contact sheet so the contact handlers can dismiss it before leaving; stays
	 * null until showContactSheet runs.
	 */
	BottomSheet.Builder bottomSheet;

	/**
	 * Stays null unless the credit section was built, since that branch is the only caller of
	 * initAds; onDestroy checks for null before destroying it.
	 */
	private RewardedVideoAd rewardedVideoAd;
	private BillingClient billingClient;
	/**
	 * Bus subscription opened at the end of onCreate and disposed in onDestroy.
	 */
	private Disposable busSubscription;

	/**
	 * Reads the ad app id from remote config, initializes the ads SDK, registers this activity as
	 * the listener and starts loading the first ad. It runs on every buildSettingsList call for
	 * free users, so it repeats on each resume.
	 */
	private void initAds() {
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		MobileAds.initialize(Settings.this, firebaseRemoteConfig.getString("android_admob_appid"));

		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedAd();
	}

	/**
	 * Back always opens the camera screen and finishes this one, so Settings does not stay on the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(Settings.this, OcrCaptureActivity.class));
		this.finish();
	}

	/**
	 * Builds a fresh adapter on each call and replaces the one on the RecyclerView. Section order
	 * is first carrier, second carrier (dual SIM only), credit (free users only), premium, social,
	 * then help.
	 */
	private void buildSettingsList() {
		///Section init
		SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
		Settings_Section firstCarrierSection = new Settings_Section(getString(R.string.firstCarriertitle));
		//items for carrier1 chiled///
		final SectionItem firstCarrierItem = new SectionItem();
		// The value must equal a FunctionNames constant name, because the bus consumer matches
		// taps with name().equals.
		firstCarrierItem.setValue("showPickedCarrier");
		firstCarrierItem.setKey(getString(R.string.picked_carrier));
		// With no valid primary carrier both primary items read "not set"; otherwise a flag emoji
		// that throws falls back to the country code in parentheses.
		if (DefaultSettings.getInstance().hasValidPrimary()) {
			try {
				firstCarrierItem.setTitle(DefaultSettings.getInstance().getPrimaryCarrier().getDisplayName() + " " + Utilities.getFlagEmoji(DefaultSettings.getInstance().getPrimaryCountryCode()));
			} catch (Exception e) {
				firstCarrierItem.setTitle(DefaultSettings.getInstance().getPrimaryCarrier().getDisplayName() + " (" + DefaultSettings.getInstance().getPrimaryCountryCode() + ")");
				e.printStackTrace();
			}
		} else
			firstCarrierItem.setTitle(getString(R.string.notsetyet));
		final SectionItem rechargeCodeItem = new SectionItem();
		rechargeCodeItem.setValue("showRechargeCode");
		rechargeCodeItem.setKey(getString(R.string.recharge_code));
		// Builds the prefix, then the digit count and the numbers label in parentheses, then the
		// suffix; for example prefix P, length 14 and suffix S give "P (14 <numbers>) S".
		rechargeCodeItem.setTitle(!DefaultSettings.getInstance().hasValidPrimary() ? getString(R.string.notsetyet) : DefaultSettings.getInstance().getPrimaryCarrier().getPrefix() + " (" + DefaultSettings.getInstance().getPrimaryCarrier().getDigitsLength() + " " + getString(R.string.numbers) + ") " + DefaultSettings.getInstance().getPrimaryCarrier().getSuffix());
		//items for carrier1 chiled///
		firstCarrierSection.addItem(firstCarrierItem);
		firstCarrierSection.addItem(rechargeCodeItem);

		sectionAdapter.addSection(new MySection(firstCarrierSection));

		// Reflects the flag restored in onCreate or re-detected in the permission callback;
		// because onResume rebuilds the list, a changed flag shows on the next resume.
		if (Application.isDualSim) {

			//items for carrier2 chiled///
			final SectionItem secondCarrierItem = new SectionItem();
			final SectionItem secondRechargeCodeItem = new SectionItem();

			secondCarrierItem.setKey(getString(R.string.picked_carrier));
			secondRechargeCodeItem.setKey(getString(R.string.recharge_code));

			// As in the primary branch, a flag emoji that throws gives the country code in
			// parentheses.
			if (DefaultSettings.getInstance().hasValidSecondary()) {
				try {
					// The recharge title is set before the flag emoji call, so it keeps its text
					// even when the emoji lookup throws and only the carrier title falls back.
					secondRechargeCodeItem.setTitle(DefaultSettings.getInstance().getSecondaryCarrier().getPrefix() + " (" + DefaultSettings.getInstance().getSecondaryCarrier().getDigitsLength() + " " + getString(R.string.numbers) + ") " + DefaultSettings.getInstance().getSecondaryCarrier().getSuffix());
					secondCarrierItem.setTitle(DefaultSettings.getInstance().getSecondaryCarrier().getDisplayName() + " " + Utilities.getFlagEmoji(DefaultSettings.getInstance().getSecondaryCountryCode()));
				} catch (Exception e) {
					secondCarrierItem.setTitle(DefaultSettings.getInstance().getSecondaryCarrier().getDisplayName() + " (" + DefaultSettings.getInstance().getSecondaryCountryCode() + ")");
					e.printStackTrace();
				}
			} else {
				secondCarrierItem.setTitle(getString(R.string.notsetyet));
				secondRechargeCodeItem.setTitle(getString(R.string.notsetyet));
			}
			secondCarrierItem.setValue("showPickedCarrier2");
			secondRechargeCodeItem.setValue("showRechargeCode2");
			//carrier 2 chiled set up///


			Settings_Section secondCarrierSection = new Settings_Section(getString(R.string.second_carrier));
			secondCarrierSection.addItem(secondCarrierItem);
			secondCarrierSection.addItem(secondRechargeCodeItem);
			sectionAdapter.addSection(new MySection(secondCarrierSection));
		}

		Settings_Section premiumSection = new Settings_Section(getString(R.string.pinco_premium));
		final SectionItem subs = new SectionItem();
		subs.setKey(getString(R.string.pinco_premium));

		TinyDB tinyDB = new TinyDB(this);

		// "issubs" is checked before "ilt", so a subscriber sees the subscribed text whatever the
		// lifetime flag says; only a user with neither flag gets the subscribe offer and the
		// credit section.
		boolean issub = tinyDB.getBoolean("issubs");
		boolean islt = tinyDB.getBoolean("ilt");

		if (issub) {
			// "na" matches no FunctionNames constant, so tapping the premium item does nothing for
			// subscribed or lifetime users.
			subs.setValue("na");
			subs.setTitle(getString(R.string.youalreadysku));
		} else if (!islt) {
			subs.setValue("open_subscribe");
			subs.setTitle(getString(R.string.pinco_premium_desc));
			Settings_Section creditSection = new Settings_Section(getString(R.string.credit));
			final SectionItem credit = new SectionItem();

			// The key carries the stored credit count, e.g. a stored 3 gives "<offline credit>
			// (3x)".
			credit.setKey(getString(R.string.offline_credit) + " (" + tinyDB.getInt("cou") + "x)");
			credit.setTitle(getString(R.string.offlinecreditdesc));
			creditSection.addItem(credit);
			credit.setValue("showCreditDialog");

			sectionAdapter.addSection(new MySection(creditSection));
			// Ads are only initialised on this branch, which is also the only one that shows the
			// credit item that uses rewardedVideoAd.
			initAds();
		} else {
			subs.setValue("na");
			subs.setTitle(getString(R.string.youalreadyprolifetime));
		}
		premiumSection.addItem(subs);

		sectionAdapter.addSection(new MySection(premiumSection));

		Settings_Section helpSection = new Settings_Section(getString(R.string.help));
		final SectionItem howToUse = new SectionItem();
		howToUse.setKey(getString(R.string.howtouse));
		howToUse.setTitle(getString(R.string.instructions));
		howToUse.setValue("showTutorial");

		final SectionItem howToContact = new SectionItem();
		howToContact.setKey(getString(R.string.contact_us));
		howToContact.setTitle(getString(R.string.howucus));
		howToContact.setValue("contactUs");

		Settings_Section socialSection = new Settings_Section(getString(R.string.social));
		final SectionItem rate = new SectionItem();
		rate.setKey(getString(R.string.rate_me));
		rate.setTitle(getString(R.string.rate_desc));
		rate.setValue("rateMe");


		final SectionItem share = new SectionItem();
		share.setKey(getString(R.string.share_));
		share.setTitle(getString(R.string.share_desc));
		share.setValue("shareIntent");

		final SectionItem openfb = new SectionItem();
		openfb.setKey(getString(R.string.facebook));
		openfb.setTitle(getString(R.string.fb_desc));
		openfb.setValue("likeFBPage");

		final SectionItem openinsta = new SectionItem();
		openinsta.setKey(getString(R.string.instagram));
		openinsta.setTitle(getString(R.string.instagram_desc));
		openinsta.setValue("gotoinstagram");

		socialSection.addItem(rate);
		socialSection.addItem(share);
		socialSection.addItem(openfb);
		socialSection.addItem(openinsta);

		sectionAdapter.addSection(new MySection(socialSection));

		// Title becomes "v.<versionName> (<versionCode>)", or "--" when the package lookup fails.
		PackageInfo pInfo = null;
		String version = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = "v." + pInfo.versionName + " (" + pInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final SectionItem about = new SectionItem();
		about.setKey(getString(R.string.about));
		about.setTitle(version == null ? "--" : version);
		about.setValue("about");

		helpSection.addItem(howToUse);
		helpSection.addItem(howToContact);
		helpSection.addItem(about);

		sectionAdapter.addSection(new MySection(helpSection));


		// Replacing the adapter resets the list to the newly built sections on every rebuild.
		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(sectionAdapter);
	}

	/**
	 * The ad unit id comes from remote config; this is called again after a close, a failed load
	 * and a reward, so a fresh ad is requested each time one is used or fails.
	 */
	private void loadRewardedAd() {
		rewardedVideoAd.loadAd(FirebaseRemoteConfig.getInstance().getString("android_admob_rewarded"), new AdRequest.Builder().build());
	}

	/**
	 * Purchases reported by the listener are only logged; nothing is stored here. Setup result is
	 * also only logged.
	 */
	private void setupBilling() {
		billingClient = BillingClient.newBuilder(this)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
						if (purchases != null) {
							for (Purchase purchase : purchases) {
								Log.e("billing", "ploop " + purchase.b() + " " + purchase.toString());
							}
						}
					}
				}).build();
		// The connection result is only logged, and launchPurchase does not check whether setup
		// has finished. onDestroy ends the connection.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				Log.e("billing", responseCode == BillingClient.BillingResponse.OK ? "okk" : "no okk");
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/**
	 * Opens the carrier picker for SIM index 1, flagged as started from this screen; the primary
	 * picker uses the same request code 2018, and the list refreshes in onResume on return.
	 */
	public void openSecondCarrierPicker() {
		Intent intent = new Intent(this, CountryAndCarrier_Activity.class);
		intent.putExtra("simID", 1);
		intent.putExtra("isChiledOfThisActivity", true);
		startActivityForResult(intent, 2018);
		Log.e("tag", "max");
	}

	/**
	 * Reads the primary carrier without checking it is valid; when this runs from a bus tap, any
	 * exception is caught and printed by the consumer in onCreate.
	 */
	public void showRechargeCodeDialog() {
		new MaterialStyledDialog.Builder(Settings.this)
				.setTitle(R.string.how_it_works)
				.setDescription(getString(R.string.appworkdetails) + " " + DefaultSettings.getInstance().getPrimaryCarrier().getDigitsLength() + " " + getString(R.string.secpartofdetails) + " " + getString(R.string.autoetc))
				.setIcon(ContextCompat.getDrawable(this, R.mipmap.pinco_foreground_icon))
				.setHeaderColor(R.color.white)
				.withDialogAnimation(true)
				.setPositiveText(R.string.ok)
				.setCancelable(false)
				.setNegativeText(R.string.contact_us)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						showContactSheet();
					}
				})
				.build()
				.show();

	}

	/**
	 * Shows the dialog only when a valid secondary carrier exists; otherwise the tap has no
	 * effect.
	 */
	public void showSecondRechargeCodeDialog() {
		if (DefaultSettings.getInstance().hasValidSecondary())
			new MaterialStyledDialog.Builder(Settings.this)
					.setTitle(R.string.how_it_works)
					.setDescription(getString(R.string.appworkdetails) + " " + DefaultSettings.getInstance().getSecondaryCarrier().getDigitsLength() + " " + getString(R.string.secpartofdetails) + getString(R.string.autoetc))
					.setIcon(ContextCompat.getDrawable(this, R.mipmap.pinco_foreground_icon))
					.setHeaderColor(R.color.white)
					.withDialogAnimation(true)
					.setPositiveText(R.string.ok)
					.setCancelable(false)
					.setNegativeText(R.string.contact_us)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							showContactSheet();
						}
					})
					.build()
					.show();
	}

	/**
	 * The extra tells OnBoarding to run as a how-to walkthrough from settings.
	 */
	public void openTutorial() {
		Intent intent = new Intent(this, OnBoarding.class);
		intent.putExtra("isJustHowToWOrk", true);

		startActivity(intent);
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	/**
	 * Constant names are the value strings set on list items and matched by the bus consumer;
	 * renaming a constant breaks its item unless the setValue string changes with it.
	 */
	enum FunctionNames {
		showCreditDialog,
		about,
		gotoinstagram,
		shareIntent,
		contactUs,
		likeFBPage,
		rateMe,
		showPickedCarrier,
		showRechargeCode,
		showPickedCarrier2,
		showRechargeCode2,
		purchase,
		open_subscribe,
		showTutorial
	}

	@Override
	public void onRewardedVideoAdClosed() {
		loadRewardedAd();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		loadRewardedAd();
	}

	/**
	 * Requests the next ad, then adds two to the stored credit count, e.g. 3 becomes 5; the credit
	 * label shows the new count the next time buildSettingsList runs.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {

		loadRewardedAd();

		int coin = tinyDb.getInt("cou");
		tinyDb.putInt2("cou", coin + 2);

	}

	@Override
	public void onRewardedVideoAdLoaded() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	/**
	 * The argument is only logged. Opens the picker in first-run mode for SIM index 0 and finishes
	 * this activity, so the user cannot return to settings with no primary carrier.
	 */
	void openFirstRunCarrierSetup(String v) {
		Log.e("settings", v);
		Intent intent = new Intent(Settings.this, CountryAndCarrier_Activity.class);
		intent.putExtra("fst_run", true);
		intent.putExtra("simID", 0);
		startActivity(intent);

		finish();
	}

	/**
	 * Inflates the about layout and fills in the version text; if the package lookup fails the
	 * text view keeps its layout text.
	 */
	public void showAboutDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.about, null);

		TextView ver = view.findViewById(R.id.ver);

		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = "Pinco v." + pInfo.versionName + " (" + pInfo.versionCode + ")";
			ver.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(this)
				.setIcon(ContextCompat.getDrawable(this, R.mipmap.pinco_foreground_icon))
				.setHeaderColor(R.color.colorPrimaryDarkAlpha)
				.withDialogAnimation(true)
				.setCancelable(true)
				.setCustomView(view)
				.build();

		dialog.show();

	}

	/**
	 * Order matters: the dual-SIM flag is restored before buildSettingsList so the second carrier
	 * section matches the stored value, and the bus subscription is made last.
	 */
	@Override
	@SuppressLint("CheckResult")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_settings);

		View v = findViewById(android.R.id.content);

		activityClass = Settings.class;
		tinyDb = new TinyDB(this);

		// Starts from the value stored under "IDS"; the permission callback may update it.
		Application.isDualSim = tinyDb.getBoolean("IDS");

		// On denial this listener shows a snackbar with a button that opens the app's system
		// settings.
		PermissionListener snackbarPermissionListener =
				SnackbarOnDeniedPermissionListener.Builder
						.with(v, R.string.read_phone_state_permission_snack)
						.withOpenSettingsButton(R.string.settings)
						.withCallback(new Snackbar.Callback() {
							@Override
							public void onShown(Snackbar snackbar) {
							}

							@Override
							public void onDismissed(Snackbar snackbar, int event) {
							}
						})
						.build();

		PermissionListener simPermissionListener = new PermissionListener() {

			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {

				// After a grant, dual SIM is detected again and saved under "IDS" so the next
				// onCreate starts from it. With no valid primary carrier the first-run setup opens
				// and this activity finishes.
				try {
					Application.isDualSim = hasDualSim();
					tinyDb.putBoolean2("IDS", Application.isDualSim);
					if (!DefaultSettings.getInstance().hasValidPrimary())
						openFirstRunCarrierSetup("if");
					else {
						if (Application.isDualSim)
							onSimPermissionReady();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {

				// Denial still sends the user to first-run setup when no primary carrier is set.
				if (!DefaultSettings.getInstance().hasValidPrimary())
					openFirstRunCarrierSetup("denied");
			}

			@Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
			}
		};

		// Both listeners receive each result: one shows the snackbar on denial, the other handles
		// dual-SIM detection and first-run setup.
		CompositePermissionListener compositePermissionListener =
				new CompositePermissionListener(snackbarPermissionListener, simPermissionListener);

		// onSameThread delivers the permission callbacks on the calling thread.
		Dexter.withActivity(this)
				.withPermission(Manifest.permission.READ_PHONE_STATE)
				.withListener(compositePermissionListener)
				.onSameThread()
				.check();

		setupBilling();
		buildSettingsList();


		// Clicks on settings items arrive as FunctionNames values, until onDestroy
		busSubscription = ((Application) getApplication()).getBus().observe().subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) {
				try {
					// Only String events are handled; other bus objects and strings with no
					// matching constant, such as "na", are ignored.
					if (o instanceof String) {
						Log.e("tagg", o + " " + activityClass.getName());

						if (FunctionNames.about.name().equals(o)) {
							showAboutDialog();
						} else if (FunctionNames.contactUs.name().equals(o)) {
							showContactSheet();
						} else if (FunctionNames.showCreditDialog.name().equals(o)) {
							showCreditDialog();
						} else if (FunctionNames.gotoinstagram.name().equals(o)) {
							openInstagram();
						} else if (FunctionNames.shareIntent.name().equals(o)) {
							shareApp();
						} else if (FunctionNames.likeFBPage.name().equals(o)) {
							openFacebookPage();
						} else if (FunctionNames.rateMe.name().equals(o)) {
							rateApp();
						} else if (FunctionNames.showPickedCarrier.name().equals(o)) {
							openCarrierPicker();
						} else if (FunctionNames.showPickedCarrier2.name().equals(o)) {
							openSecondCarrierPicker();
						} else if (FunctionNames.showRechargeCode.name().equals(o)) {
							showRechargeCodeDialog();
						} else if (FunctionNames.showRechargeCode2.name().equals(o)) {
							showSecondRechargeCodeDialog();
						} else if (FunctionNames.purchase.name().equals(o)) {
							launchPurchase();
						} else if (FunctionNames.open_subscribe.name().equals(o)) {
							openSubscribe();
						}else if (FunctionNames.showTutorial.name().equals(o)) {
							openTutorial();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Disposing the subscription first stops taps from reaching an activity that is being
		// destroyed.
		busSubscription.dispose();
		billingClient.endConnection();
		if (rewardedVideoAd != null)
			rewardedVideoAd.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the camera screen's processing flag whenever settings is shown again.
		OcrCaptureActivity.isProcessing = false;
		onSimPermissionReady();
		// Runs after onCreate as well, so on first open the list is built twice and initAds runs
		// twice for free users.
		buildSettingsList();
	}

	/**
	 * Takes a View so it can be bound as a layout click handler; any failure to start the activity
	 * is printed rather than thrown.
	 */
	public void openAppChiefPage(View view) {
		try {
			startActivity(buildFacebookIntent("ExampleDeveloper"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the builder in bottomSheet so contactUsByEmail and contactUsByFB can dismiss it.
	 */
	public void showContactSheet() {
		bottomSheet = new BottomSheet.Builder(this);
		bottomSheet.setTitle(R.string.contactusby).setView(R.layout.contactusby).show();
	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * Targets the Instagram app package first; if no activity handles that, the same profile opens
	 * through a plain web URL instead.
	 */
	public void openInstagram() {
		Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
		Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

		instagramIntent.setPackage("com.instagram.android");

		try {
			startActivity(instagramIntent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://instagram.com/exampleapp")));
		}
	}

	/**
	 * The mailto data restricts the chooser to email apps; recipient and subject are prefilled.
	 */
	public void contactUsByEmail(View view) {
		if (bottomSheet != null)
			bottomSheet.dismiss();
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		/* Fill it with Data */
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pinco App - Android:");

		/* Send it oﬀ */
		startActivity(Intent.createChooser(emailIntent, ""));
	}

	public void contactUsByFB(View view) {
		if (bottomSheet != null)
			bottomSheet.dismiss();
		Uri uri = Uri.parse("http://m.me/ExamplePage");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	void onSimPermissionReady(){

	}

	/**
	 * Returns true only when both SIM slots report ready; the device ids and hasSecondDeviceId are
	 * only logged.
	 */
	public boolean hasDualSim() {

		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(this);

		String imeiSIM1 = telephonyInfo.getDeviceId();
		String imeiSIM2 = telephonyInfo.getSecondDeviceId();

		boolean isSIM1Ready = telephonyInfo.isSimReady();
		boolean isSIM2Ready = telephonyInfo.isSecondSimReady();

		boolean isDualSIM = telephonyInfo.hasSecondDeviceId();
		Log.e("testSIMCARD", isDualSIM + " " + imeiSIM1 + " " + imeiSIM2 + " " + isSIM1Ready + " " + isSIM2Ready);

		return isSIM1Ready && isSIM2Ready;
	}

	/**
	 * Any failure to start the page intent is printed rather than thrown.
	 */
	public void openFacebookPage() {
		try {
			startActivity(buildFacebookIntent("ExamplePage"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openSubscribe() {
		Intent subscribe = new Intent(this, Subscribe_Activity.class);
		startActivity(subscribe);
	}

	/**
	 * Builds the flow params with "three_months" and the subscription type and launches billing;
	 * the result reaches the listener from setupBilling, which only logs purchases.
	 */
	public void launchPurchase() {
		BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder()
				.a("three_months")
				.b(BillingClient.SkuType.SUBS);
		billingClient.launchBillingFlow(this, billingFlowParams.build());
	}

	/**
	 * Tries the store app's market URI first and falls back to the web store page when no app
	 * handles it.
	 */
	public void rateApp() {
		try {
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	public void shareApp() {
		Intent intent = new Intent(this, ShareIntent.class);
		startActivity(intent);
	}

	/**
	 * Positive shows the ad if one is loaded, else a toast; negative opens the subscribe screen.
	 * rewardedVideoAd is set because this dialog is reached only from the credit item.
	 */
	public void showCreditDialog() {
		new MaterialStyledDialog.Builder(Settings.this)
				.setTitle(R.string.credit)
				.setDescription(getString(R.string.youcanwatchrewardedvideoandgetcoins))
				.setHeaderColor(R.color.white)
				.setCancelable(true)
				.withDialogAnimation(true)
				.setPositiveText(R.string.watch_ads)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (rewardedVideoAd.isLoaded())
							rewardedVideoAd.show();
						else
							Toast.makeText(dialog.getContext(), getString(R.string.no_ads_av), Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeText(R.string.upgradetopincopro)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						openSubscribe();
					}
				})

				.build()
				.show();
	}

	/**
	 * Opens the carrier picker for SIM index 0, flagged as started from this screen.
	 */
	public void openCarrierPicker() {
		Intent intent = new Intent(this, CountryAndCarrier_Activity.class);
		intent.putExtra("simID", 0);
		intent.putExtra("isChiledOfThisActivity", true);

		startActivityForResult(intent, 2018);
		Log.e("tag", "max");
	}

	public Intent buildFacebookIntent(String page) {
		String urlToShare = "https://www.facebook.com/" + page + "/";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if (applicationInfo.enabled) {
				urlToShare = "fb://facewebmodal/f?href=" + urlToShare;
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		intent.setData(Uri.parse(urlToShare));
		return intent;
	}
}
