/*
 * Loads and shows Google Mobile Ads interstitials and banners. Every load and most show calls
 * first return early when a purchase flag is set or the stored ad-show switch is off. There are
 * two interstitial paths. In the first, Load_Inter fills one "normal" slot and Show_Inter shows
 * it. In the second, a three-step fallback chain of high, medium and regular requests records its
 * outcome in the static Inter_Failed_Floor, which Show_Inter_Floor reads. Static counters, shared
 * by every instance, pace how often navigation shows an ad. Ad unit IDs come from AdsClass, and
 * each show call starts a fresh load so the next call has an ad ready.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import two.factor.authentication.otp.authenticator.twofa.R;

public class AdLoadClass {
    Activity activity;
    AdsClass adsIdData;
    AdPrefClass adsDetailSaved;
    /**
     * The ad slots are per instance, but the failure flags below are static. A new instance can
     * therefore see a flag set by another instance's load while its own slot is still null, and
     * the null checks in the show methods cover that case.
     */
    public InterstitialAd InterstialAd_Normal, InterstialAd_High_Floor, InterstialAd_Medium_Floor, InterstialAd_Regular_Floor;

    /**
     * Starts at the default 0 and is shared across all instances; only Navigation_Count changes
     * it.
     */
    public static int Counting_Normal;
    /**
     * Shared across all instances; only Navigation_Count_Floor changes it.
     */
    public static int Counting_Floor = 0;

    /**
     * Before any load finishes, this holds the default 0, so Show_Inter passes this check and
     * relies on the null check alone.
     */
    public static int Inter_Failed_Normal; // 0 for true and 1 for false
    /**
     * The default 0 matches none of 3, 2 or 1, so nothing is shown from the floor chain until one
     * of its steps succeeds.
     */
    public static int Inter_Failed_Floor; // 3 = high floor,(33 = High floor failed) 2= medium floor (22 = Medium floor failed), 1= regular floor, (11 = Regular floor failed)

    ConnectivityManager connectivityManager;

    /**
     * loadBanner and load2FaGuideBanner both assign adView1, so after several calls only the
     * latest view is referenced here; earlier views stay in the layouts they were added to.
     */
    public AdView adView1, adView2, adView3;
    public AdView RectAdView1, RectAdView2, RectAdView3;

    public AdLoadClass(Activity activity, int inter_Flag) {
        this.activity = activity;

        // Initialization runs on a new thread with an empty completion listener, so the
        // constructor goes on to start a load without waiting for it.
        new Thread(
                () -> {
                    MobileAds.initialize(
                            activity,
                            new OnInitializationCompleteListener() {
                                @Override
                                public void onInitializationComplete(InitializationStatus initializationStatus) {

                                }
                            });
                })
                .start();
        adsIdData = new AdsClass(activity);
        adsDetailSaved = new AdPrefClass(activity);

        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);


        // A flag of 2 starts the floor chain; 1 and any other value start the normal load.
        if (inter_Flag == 1) {
            Load_Inter(activity);
        } else if (inter_Flag == 2) {
            Load_Inter_Floor(activity);
        } else {
            Load_Inter(activity);
        }
    }

    public void Load_Inter(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as the text "null", so the load goes ahead. Only a stored value of
        // zeros alone (every purpose denied, e.g. "0" or "0000000000") skips loading.
        String strStatus = mPrefs.getString("IABTCF_PurposeConsents", "null");
        String strs = "0";
        if (!strStatus.matches(strs + "+")) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The load is asynchronous: the slot and flag change later in a callback. If the
                // call throws, the exception is swallowed and the previous flag and slot are kept.
                InterstitialAd.load(activity, adsIdData.getInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Inter_Failed_Normal = 0;
                        InterstialAd_Normal = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        InterstialAd_Normal = null;
                        Inter_Failed_Normal = 1;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Whether or not an ad was shown, it starts a new load when online, and the slot keeps the
     * shown ad until that load's callback replaces it. When offline it does nothing at all.
     */
    public void Show_Inter(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        if (isNetworkConnected(activity)) {
            if (Inter_Failed_Normal == 0) {
                if (InterstialAd_Normal != null) {
                    InterstialAd_Normal.show(activity);
                }
            }
            Load_Inter(activity);
        }
    }

    /**
     * Checks only connectivity, the flag and the slot, not the purchase flags or the ad switch,
     * and starts no reload.
     */
    public void Show_Inter_No_Load(Activity activity) {
        if (isNetworkConnected(activity)) {
            if (Inter_Failed_Normal == 0) {
                if (InterstialAd_Normal != null) {
                    InterstialAd_Normal.show(activity);
                }
            }
        }
    }

    /**
     * Shows once the shared counter reaches the stored ad_click value. Example with ad_click 3: the
     * counter goes 0, 1, 2, 3 and the fourth call shows and resets it to 1, so after that every
     * third call shows. With ad_click unset (0), every call shows. Offline calls neither count nor
     * show.
     */
    public void Navigation_Count(Activity activity) {

        // Reads ad_click directly, so an unset value stays 0, unlike AdsClass.getAdClick, which
        // turns 0 into 1.
        int adCount = adsDetailSaved.getIntSharedPreferences(AdvConstant.ADClick);
        if (isNetworkConnected(activity)) {
            if (Counting_Normal >= adCount) {
                Show_Inter(activity);
                Counting_Normal = 1;
            } else {
                Counting_Normal++;
            }

        }

    }

    //////////////////////////////////////// Floor Build ///////////////////////////////////

    public void Load_Inter_Floor(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        // Uses the first interstitial ID. A load failure or a thrown exception moves on to the
        // medium step, which can in turn fall back to the regular step, so one chain makes at most
        // three requests. Unlike Load_Inter, this chain does not read the consent string.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, adsIdData.getInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Inter_Failed_Floor = 3; //High
                    InterstialAd_High_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    InterstialAd_High_Floor = null;
                    Inter_Failed_Floor = 33;

                    // The chain continues from the failure callback, so the medium request starts
                    // only after the high request has failed.
                    Floor_Load_Inter_Medium(activity);
                }
            });
        } catch (Exception e) {
            Floor_Load_Inter_Medium(activity);
        }
    }

    /**
     * Each step re-checks the purchase flags and ad switch, so the chain stops partway if they
     * changed after an earlier step.
     */
    public void Floor_Load_Inter_Medium(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The medium step uses the second interstitial ID.
            InterstitialAd.load(activity, adsIdData.getInterstitialAdId2(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Inter_Failed_Floor = 2; //Medium
                    InterstialAd_Medium_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    InterstialAd_Medium_Floor = null;
                    Inter_Failed_Floor = 22;
                    Floor_Load_Inter_Regular(activity);
                }
            });
        } catch (Exception e) {
            Floor_Load_Inter_Regular(activity);
        }
    }


    public void Floor_Load_Inter_Regular(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The regular step is the last one and uses the third ID; when it fails, the chain
            // ends with flag 11 and no retry.
            InterstitialAd.load(activity, adsIdData.getInterstitialAdId3(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // A later step's result overwrites the flag. Slots from earlier chains may
                    // still hold ads, so the flag, not the slot fields, decides which slot
                    // Show_Inter_Floor uses.
                    Inter_Failed_Floor = 1; //regular
                    InterstialAd_Regular_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    InterstialAd_Regular_Floor = null;
                    Inter_Failed_Floor = 11;
                }
            });
        } catch (Exception e) {

        }
    }

    public void Show_Inter_Floor(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        // The flag holds a single value, so at most one of these three branches runs. Failure
        // codes 33, 22 and 11 and the default 0 match none of them, yet the chain is still
        // restarted below.
        if (isNetworkConnected(activity)) {
            if (Inter_Failed_Floor == 3) {
                if (InterstialAd_High_Floor != null) {
                    InterstialAd_High_Floor.show(activity);
                }
            }

            if (Inter_Failed_Floor == 2) {
                if (InterstialAd_Medium_Floor != null) {
                    InterstialAd_Medium_Floor.show(activity);
                }
            }

            if (Inter_Failed_Floor == 1) {
                if (InterstialAd_Regular_Floor != null) {
                    InterstialAd_Regular_Floor.show(activity);
                }
            }
            // Restarts the chain from the high step, replacing slots as each callback fires.
            Load_Inter_Floor(activity);
        }
    }

    /**
     * Uses the same selection as Show_Inter_Floor but does not restart the chain.
     */
    public void Show_Inter_Floor_No_Load(Activity activity) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        if (isNetworkConnected(activity)) {
            if (Inter_Failed_Floor == 3) {
                if (InterstialAd_High_Floor != null) {
                    InterstialAd_High_Floor.show(activity);
                }
            }

            if (Inter_Failed_Floor == 2) {
                if (InterstialAd_Medium_Floor != null) {
                    InterstialAd_Medium_Floor.show(activity);
                }
            }

            if (Inter_Failed_Floor == 1) {
                if (InterstialAd_Regular_Floor != null) {
                    InterstialAd_Regular_Floor.show(activity);
                }
            }
        }
    }

    /**
     * Shows when the shared counter equals count exactly, then resets it to 0. With count 2 the
     * counter goes 0 to 1 to 2, and the third call shows, so every third call shows. With count 0,
     * every call shows. Offline calls neither count nor show.
     */
    public void Navigation_Count_Floor(Activity activity, int count) {

        if (isNetworkConnected(activity)) {
            if (count == Counting_Floor) {
                Show_Inter_Floor(activity);
                Counting_Floor = 0;
            } else {
                Counting_Floor++;
            }

        }

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network gives false.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Applies the same purchase, ad-switch and consent checks as Load_Inter. Each call adds
     * another AdView to the layout without removing existing children.
     */
    public void loadBanner(Activity activity, FrameLayout frameLayout) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        if (!AdvConstant.isAdShow(activity)) {
            return;
        }
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String strStatus = mPrefs.getString("IABTCF_PurposeConsents", "null");
        String strs = "0";
        if (!strStatus.matches(strs + "+")) {
            adView1 = new AdView(activity);
            adView1.setAdUnitId(adsIdData.getBannerAdId1());
            frameLayout.addView(adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.e("TAG", "loadBanner: " + adView1.getAdUnitId());
            // The size is set before loadAd, because the SDK needs a banner size before a request
            // can be made.
            adView1.setAdSize(getAdSize(activity));
            adView1.loadAd(adRequest);
        }
    }

    /**
     * Converts the screen width to dp and truncates it. For example, 1080 px at density 2.75 gives
     * 392.7, which becomes 392, and that width yields an anchored adaptive size for the current
     * orientation.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Unlike loadBanner, this skips the ad-switch check, takes its unit ID from a fixed string
     * resource instead of preferences, and uses the fixed large banner size.
     */
    public void load2FaGuideBanner(Activity activity, FrameLayout frameLayout) {
        if (AdvConstant.isSubScribe()) {
            return;
        }
        if (AdvConstant.isLifeTimePurchase()) {
            return;
        }
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String strStatus = mPrefs.getString("IABTCF_PurposeConsents", "null");
        String strs = "0";
        if (!strStatus.matches(strs + "+")) {
            adView1 = new AdView(activity);
            adView1.setAdUnitId(activity.getResources().getString(R.string.BANNER_2FA_GUIDE_ID));
            frameLayout.addView(adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.e("TAG", "loadBanner: " + adView1.getAdUnitId());
            adView1.setAdSize(AdSize.LARGE_BANNER);
            adView1.loadAd(adRequest);
        }
    }

}
