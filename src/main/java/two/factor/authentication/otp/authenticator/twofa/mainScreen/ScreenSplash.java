/*
 * Runs the launch screen. It fetches ad settings from a remote config endpoint and stores them, or
 * built-in defaults, in ad preferences. After a one-second pause it decides where to go next.
 * Billing queries for one-time products and subscriptions run alongside the fetch and write
 * purchase flags into PrefUtils. Once the request settles, nextActivity sends offline users to
 * openHomeScreen, first-time online users through the consent flow (concentFormLoading, then
 * loadForm) and everyone else to doFunc, which may load a splash interstitial first. Every branch
 * that leaves this screen goes through openHomeScreen, which picks the intro or the code screen
 * and finishes this activity.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdsClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.InternetConnection;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.utils.AppPref;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

public class ScreenSplash extends AppCompatActivity {
    /**
     * Static, so one value is shared across instances and readable from other classes. This class
     * sets it to true only when the splash interstitial is dismissed, and never resets it.
     */
    public static boolean AdsClose = false;
    /**
     * This field and the ad id and count fields below are filled only by the config reply in
     * apiCallOfAds. They are copied into preferences there and not read anywhere else in this
     * class.
     */
    String splashinterad_id;
    AdsClass adsClass;
    AdPrefClass adPrefClass;
    String banner_id, inter_id, openad_id;
    int isAdsShowType;
    int interAdClick;
    /**
     * Assigned in concentFormLoading and read in its callbacks and in loadForm, so loadForm relies
     * on concentFormLoading having run first.
     */
    public ConsentInformation consentInformation;
    /**
     * Reassigned by both checkInApp and checkSubscription. Each billing callback uses its own
     * local client rather than this field.
     */
    BillingClient billingClient;

    /**
     * Language, screenshot-flag and theme setup run before super.onCreate and setContentView.
     * PrefUtils is initialised before checkInApp and checkSubscription, because their callbacks
     * write through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdvConstant.setLanguage(ScreenSplash.this);
        AdvConstant.ScreenShotFlagSet(ScreenSplash.this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        PrefUtils.getInstance().init(getApplicationContext());
        setContentView(R.layout.screen_splash);
        try {
            // Any exception from analytics logging is swallowed, so it cannot stop the splash.
            MainApplication.getInstance().LogFirebaseEvent("1", getClass().getSimpleName());
        } catch (Exception ignore) {
        }

        // initializing object of AdPrefClass class and AdsClass class
        adPrefClass = new AdPrefClass(getApplicationContext());
        // Both helpers get the application context. AdsClass supplies the built-in ad ids for
        // offlineSavedAdsData and the unit id loaded in loadSplashInterAd.
        adsClass = new AdsClass(getApplicationContext());

        // The worker thread only builds the request and adds it to the shared queue. The success
        // and error callbacks each end by posting nextActivity to the UI thread, so navigation
        // starts once per request outcome.
        Thread thread = new Thread(this::apiCallOfAds);
        thread.start();
        // Both billing checks start asynchronously. Navigation does not wait for their results.
        checkInApp();
        checkSubscription();

        // Notification channels exist only from API 26 (O). Creating the same channel id again on
        // a later launch does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("default_notification_channel_id", "default_notification_channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        AppSet.getClient(getApplicationContext()).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                int scope = appSetIdInfo.getScope();
                String id = appSetIdInfo.getId();
            }
        });
    }

    /**
     * Posts the package name as a form field and maps the JSON reply onto six ad preference
     * entries. A reply whose name is the text "null", a malformed reply, or a network error stores
     * the offline defaults instead. In the normal branch each field that holds "null" falls back
     * to its own default: ads "null" stores 1 under key "5", and banner "null" stores the fixed
     * banner unit path.
     */
    private void apiCallOfAds() {
        StringRequest rq = new StringRequest(Request.Method.POST, "https://adconfig.example/api/getAllData.php", response -> {
            Log.e("ScreenSplash", "Ads Response: " + response);
            try {
                JSONObject obj = new JSONObject(response);
                Log.e("ScreenSplash", "Ads Response: " + obj);
                if ((obj.getString("name") == null) || (obj.getString("packagename") == null)) {
                    offlineSavedAdsData();
                    runOnUiThread(this::nextActivity);
                } else if (obj.getString("name").matches("null")) {
                    // no server config for this package, fall back to the built-in ad ids
                    offlineSavedAdsData();
                    runOnUiThread(this::nextActivity);
                } else {
                    // matches("null") must match the whole string, so only the exact text null
                    // picks the default. A reply of ads "2" is parsed and stores 2 under key "5".
                    if (!obj.getString("ads").matches("null")) {
                        isAdsShowType = (Integer.parseInt(obj.getString("ads")));
                    } else {
                        isAdsShowType = 1;
                    }
                    if (!obj.getString("banner").matches("null")) {
                        banner_id = obj.getString("banner");
                    } else {
                        banner_id = "/6499/app/banner";
                    }
                    if (!obj.getString("Interstitial").matches("null")) {
                        inter_id = obj.getString("Interstitial");
                    } else {
                        inter_id = "/6499/app/interstitial";
                    }
                    if (!obj.getString("splash1").matches("null")) {
                        splashinterad_id = obj.getString("splash1");
                    } else {
                        splashinterad_id = "/6499/app/interstitial";
                    }
                    if (!obj.getString("appopen").matches("null")) {
                        openad_id = obj.getString("appopen");
                    } else {
                        openad_id = "/6499/app/app_open_new";
                    }
                    if (!obj.getString("ad_click").matches("null")) {
                        interAdClick = (Integer.parseInt(obj.getString("ad_click")));
                    } else {
                        interAdClick = 1;
                    }
                    // This path defaults ad_click to 1 when the reply holds "null", while
                    // offlineSavedAdsData stores 3. The stored count therefore depends on which
                    // branch ran.
                    adPrefClass.savedIntSharedPreferences("ad_click", interAdClick);
                    adPrefClass.savedIntSharedPreferences("5", isAdsShowType);
                    adPrefClass.savedStringSharedPreferences("AdsAppOpenId", openad_id);
                    adPrefClass.savedStringSharedPreferences("AdsBannerID1", banner_id);
                    adPrefClass.savedStringSharedPreferences("AdsInterstitialAd1", inter_id);
                    adPrefClass.savedStringSharedPreferences("AdsSplashInterstitialAd1", splashinterad_id);
                    runOnUiThread(this::nextActivity);
                }
            } catch (JSONException e) {
                // org.json getString throws JSONException for a missing key, so an incomplete or
                // malformed reply lands here and is treated like having no config.
                e.printStackTrace();
                offlineSavedAdsData();
                runOnUiThread(this::nextActivity);
            }
        }, error -> {
                // Volley calls this on a timeout or an HTTP failure. Navigation still continues
                // with the built-in defaults.
                offlineSavedAdsData();
                runOnUiThread(this::nextActivity);
        }) {
            // Volley encodes this map into the request body, using the form content type declared
            // in getBodyContentType.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The package name is sent as a fixed string rather than read from the context.
                params.put("package_name", "two.factor.authentication.otp.authenticator.twofa");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MainApplication.getInstance().addToRequestQueue(rq);
    }

    /**
     * Writes the same six keys as the online branch. Ad ids come from AdsClass, key "5" is fixed
     * at 1 and ad_click at 3, so the keys are filled whichever failure branch ran.
     */
    public void offlineSavedAdsData() {
        adPrefClass.savedIntSharedPreferences("5", 1);
        adPrefClass.savedIntSharedPreferences("ad_click", 3);
        adPrefClass.savedStringSharedPreferences("AdsAppOpenId", adsClass.getAppOpenAdId());
        adPrefClass.savedStringSharedPreferences("AdsBannerID1", adsClass.getBannerAdId1());
        adPrefClass.savedStringSharedPreferences("AdsInterstitialAd1", adsClass.getInterstitialAdId1());
        adPrefClass.savedStringSharedPreferences("AdsSplashInterstitialAd1", adsClass.getSplashInterstitialAdId1());
    }
    /**
     * Posts to the looper of the calling thread, which is the UI thread here because every caller
     * goes through runOnUiThread. After 1000 ms it checks connectivity again: offline goes
     * straight to openHomeScreen, a set first-time flag sends online users to consent, and
     * everyone else goes to doFunc.
     */
    public void nextActivity() {
        new Handler().postDelayed(() -> {
            if (InternetConnection.isConnected()) {
                if (AppPref.IsFirstTime(getApplicationContext())) {
                    concentFormLoading();
                } else {
                    doFunc();
                }
            } else {
                openHomeScreen();
            }
        }, 1000);
    }

    /**
     * Also reached from the consent callbacks, so connectivity is checked again here. The splash
     * interstitial loads only when the device is online, ads are enabled and neither a lifetime
     * purchase nor a subscription is recorded. Every other case opens the home route directly.
     */
    private void doFunc() {
        if (InternetConnection.isConnected()) {
            if (AdvConstant.isAdShow(getApplicationContext())) {
                if (AdvConstant.isLifeTimePurchase()) {
                    openHomeScreen();
                } else if (AdvConstant.isSubScribe()) {
                    openHomeScreen();
                } else {
                    loadSplashInterAd();
                }
            } else {
                openHomeScreen();
            }
        } else {
            openHomeScreen();
        }
    }

    /**
     * A missing IABTCF_PurposeConsents key reads as "null" and still loads the ad. Only a stored
     * value of zeros alone (every purpose denied, e.g. "0" or "0000000000") skips it.
     */
    private void loadSplashInterAd() {
        // Posting to the UI thread keeps the consent check and the ad load there even when doFunc
        // was reached from a background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialize a variable PurposeConsent
                String PurposeConsent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("IABTCF_PurposeConsents", "null");
                // Check if variable is zeros alone
                if (!PurposeConsent.matches("0+")) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(ScreenSplash.this, adsClass.getSplashInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interAd) {
                            // openHomeScreen runs before show, so the next screen has already
                            // started and this activity is finishing when the ad appears.
                            openHomeScreen();
                            interAd.show(ScreenSplash.this);
                            interAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Sets the shared static flag. The load-failure path leaves it
                                    // unchanged.
                                    AdsClose = true;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            // A failed load, for example no fill or no network, goes on to the
                            // home route without a retry.
                            openHomeScreen();
                        }
                    });
                } else {
                    openHomeScreen();
                }
            }
        });
    }

    /**
     * Opens the intro screen while the intro flag is set, otherwise the code screen. finish()
     * removes the splash from the back stack in both cases.
     */
    public void openHomeScreen() {
        if (AppPref.IsFirstTimeIntro(this)) {
            Intent intent = new Intent(this, ScreenIntroFirst.class);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, ScreenCodeGenerate.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The method is empty and does not call super, so back presses are ignored while the splash is
     * showing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Requests an updated consent status with the under-age tag off. When no form is available,
     * the first-time flag is cleared before doFunc, so later launches skip this flow. On failure
     * the flag stays set, so the flow runs again on the next online launch, and the home route
     * opens without the ad.
     */
    public void concentFormLoading() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            AppPref.setFirstTime(getApplicationContext(), false);
                            doFunc();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("ScreenSplash", "onConsentInfoUpdateFailure: "+formError.getMessage());
                        openHomeScreen();
                    }
                });
    }

    /**
     * Loads a fresh form on each call. A load failure opens the home route and leaves the
     * first-time flag set, so consent is asked again on the next online launch.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Only a REQUIRED status shows the form. The dismiss listener then chooses
                        // between doFunc and another loadForm.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    ScreenSplash.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // An OBTAINED status clears the first-time flag and
                                            // continues to the ad flow. Any other status loads the
                                            // form again, which shows it while consent is REQUIRED.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                AppPref.setFirstTime(getApplicationContext(), false);
                                                doFunc();
                                            } else {
                                                loadForm();
                                            }
                                        }
                                    }
                            );
                        } else {
                            // Consent that is not REQUIRED needs no form: as when no form is
                            // available, the first-time flag is cleared and the ad flow continues.
                            AppPref.setFirstTime(getApplicationContext(), false);
                            doFunc();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("ScreenSplash", "onConsentFormLoadFailure: "+formError.getMessage());
                        openHomeScreen();
                    }
                }
        );
    }

    /**
     * Connects a dedicated billing client and queries owned one-time products. Results only update
     * PrefUtils flags; nothing navigates from here. A failed setup or a disconnect leaves the
     * stored flags as they were.
     */
    void checkInApp() {
        // Purchase updates are ignored; only the query result below is used.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        };
        BillingClient finalBillingClient = BillingClient.newBuilder(ScreenSplash.this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        billingClient = finalBillingClient;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            (queryResult, list) -> {
                                if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // With at least one owned product, IS_LIFE_TIME_PURCHASED is
                                    // written true only when the restore flag was already true
                                    // from an earlier launch. On the first such launch it is
                                    // written false and the restore flag is set. A product found
                                    // on launches 1 and 2 therefore gives false, then true.
                                    if (list.size() > 0) {
                                        Log.e("ScreenSplash", "INAPP====: " + list.size());
                                        Log.e("ScreenSplash", "INAPP====: " + list.toString());
                                        if (!PrefUtils.getInstance().getBoolean(AdvConstant.Life_Time_Restore_Purchase)) {
                                            PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                            PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase, true);
                                        } else {
                                            PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", true);
                                            PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase, true);
                                        }

                                    } else {
                                        // No owned products resets both flags to false, so the
                                        // lifetime state follows the latest successful query.
                                        Log.e("ScreenSplash", "INAPP----: " + list.size());
                                        Log.e("ScreenSplash", "INAPP----: " + list.toString());
                                        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                        PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase, false);
                                    }
                                } else if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    // USER_CANCELED is handled like an empty result, after logging
                                    // an analytics event. Other error codes leave both flags
                                    // untouched.
                                    MainApplication.getInstance().LogFirebaseEvent("lifeTimePurchase_canceled", "lifeTimePurchase_canceled");
                                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                    PrefUtils.getInstance().putBoolean(AdvConstant.Life_Time_Restore_Purchase, false);
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Follows the same pattern as checkInApp for subscriptions, with Yearly_Restore_Purchase as
     * its restore flag. It writes the same IS_LIFE_TIME_PURCHASED key, so whichever of the two
     * callbacks finishes last decides that value.
     */
    void checkSubscription() {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        };
        BillingClient finalBillingClient = BillingClient.newBuilder(ScreenSplash.this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        billingClient = finalBillingClient;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (queryResult, list) -> {
                                if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (list.size() > 0) {
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.size());
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.toString());
                                        // Only the first product of the first purchase is compared
                                        // with the yearly id. A list whose first entry is another
                                        // product changes no flag.
                                        if (list.get(0).getProducts().get(0).equals(getString(R.string.YEARLY_PURCHASE_ID))) {
                                            if (!PrefUtils.getInstance().getBoolean("Yearly_Restore_Purchase")) {
                                                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                                PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase", true);
                                            } else {
                                                PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", true);
                                                PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase", true);
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.size());
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.toString());
                                        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                        PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase", false);
                                    }
                                } else if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    MainApplication.getInstance().LogFirebaseEvent("YearlySubscription_canceled", "YearlySubscription_canceled");
                                    PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                    PrefUtils.getInstance().putBoolean("Yearly_Restore_Purchase", false);
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
