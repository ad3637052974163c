/*
 * Holds the preference key names used by the ad, purchase and rating code, together with a few
 * static fields and helpers. Ad keys name entries in the AdPrefClass store, which isAdShow reads.
 * The purchase and theme helpers read through PrefUtils, and among the shown methods only
 * setLanguage initialises PrefUtils with a context. The remaining helpers adjust the window,
 * locale and night mode, or measure the screen.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import two.factor.authentication.otp.authenticator.twofa.utils.AppPref;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

public class AdvConstant {
    public static final String AdsLink = "http://adsconfig.example/app/getAllData.php";

    public static final String AdsNativeId1 = "AdsNativeId1";
    public static final String AdsNativeId2 = "AdsNativeId2";
    public static final String AdsNativeId3 = "AdsNativeId3";

    public static final String AdsInterstitialAd1 = "AdsInterstitialAd1";
    public static final String AdsInterstitialAd2 = "AdsInterstitialAd2";
    public static final String AdsInterstitialAd3 = "AdsInterstitialAd3";

    public static final String AdsSplashInterstitialAd1 = "AdsSplashInterstitialAd1";
    public static final String AdsSplashInterstitialAd2 = "AdsSplashInterstitialAd2";
    public static final String AdsSplashInterstitialAd3 = "AdsSplashInterstitialAd3";


    public static final String AdsBannerID1 = "AdsBannerID1";
    public static final String AdsBannerID2 = "AdsBannerID2";
    public static final String AdsBannerID3 = "AdsBannerID3";

    public static final String AdsRectBannerID1 = "AdsRectBannerID1";
    public static final String AdsRectBannerID2 = "AdsRectBannerID2";
    public static final String AdsRectBannerID3 = "AdsRectBannerID3";

    public static final String AdsAppOpenId = "AdsAppOpenId";

    /**
     * AdLoadClass.Navigation_Count and AdsClass.getAdClick both read this key.
     */
    public static final String ADClick = "ad_click";

    /**
     * This is a key, not a value: isAdShow reads the int stored under it.
     */
    public static final String IsAdShow = "5";

    public static final String PREFS_NAME = "auths";
    public static final String PREF_KEY_TOKEN_COUNT = "next_token_orders";

    public static int position = 0;

    public static final String IS_REMIND_ME_LATER = "is_remind_me_later";
    public static final String STR_DATE_LAUNCH_RATE = "date_first_launch_rate";
    public static final String StartScreenCount = "StartScreenCount";
    public static final String DATE_FIRST_LAUNCH = "date_first_launch";
    public static String IS_BACKUP_DONE = "is_backup_done";

    public static final String Yearly_Restore_Purchase = "Yearly_Restore_Purchase";
    public static final String IS_YEARLY_PURCHASED = "IS_LIFE_TIME_PURCHASED";


    /**
     * Each purchase check overwrites these, so they hold only the result of the last call, not a
     * live value.
     */
    public static boolean IS_Life_Time_Ads_Enable;
    public static boolean IS_SubScribe_Enable;

    public static String Life_Time_Restore_Purchase = "Life_Time_Restore_Purchase";
    public static final String IS_LIFE_TIME_PURCHASED = "IS_LIFE_TIME_PURCHASED";
    public static String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Example+Studio";

    /**
     * Builds a fresh AdPrefClass on each call. Only a stored 1 returns true, so a missing key
     * (read as 0) or any other value keeps ads off.
     */
    public static boolean isAdShow(Context context) {
        AdPrefClass activationStatus = new AdPrefClass(context);

        int adStatus = activationStatus.getIntSharedPreferences(AdvConstant.IsAdShow);
        if (adStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule as isAdShow.
     */
    public static boolean isAdShowBack(Context context) {
        AdPrefClass activationStatus = new AdPrefClass(context);

        int adStatus = activationStatus.getIntSharedPreferences(AdvConstant.IsAdShow);
        if (adStatus == 1) {
            return true;
        }
        return false;

    }


    public static Locale locale;
    public static Configuration config;

    /**
     * Reads "lang", defaulting to "en", and sets it both as the JVM default locale and on the base
     * context's resources. Resources loaded after the call use the new locale. The Configuration
     * object and locale are also kept in the static fields above.
     */
    public static void setLanguage(Activity activity) {
        config = activity.getResources().getConfiguration();
        PrefUtils.getInstance().init(activity.getApplicationContext());
        String lang = PrefUtils.getInstance().getString("lang", "en");
        locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Reads the flag again through PrefUtils on every call and caches the result in the static
     * field.
     */
    public static boolean isLifeTimePurchase() {
        IS_Life_Time_Ads_Enable = PrefUtils.getInstance().getBoolean("IS_LIFE_TIME_PURCHASED");
        return IS_Life_Time_Ads_Enable;
    }

    /**
     * Also reads through PrefUtils on every call and stores the result in IS_SubScribe_Enable.
     */
    public static boolean isSubScribe() {
        IS_SubScribe_Enable = PrefUtils.getInstance().getBoolean("IS_LIFE_TIME_PURCHASED");
        return IS_SubScribe_Enable;
    }

    public static void ScreenShotFlagSet(Activity mActivity) {
        // When screenshots are allowed, FLAG_SECURE is cleared; otherwise it is set, which blocks
        // screenshots and screen recording of this window.
        if (AppPref.isSSAllowed(mActivity)) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

    }

    /**
     * Uses the smaller side in dp, so the result does not depend on orientation. For example,
     * 1200x1920 px at density 2.0 gives 600x960 dp, so the minimum is 600 and the result is true.
     * At 1080 px width and density 2.75, the minimum is about 392.7, so the result is false.
     */
    public static boolean isTablet(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        float smallestSideDp = Math.min(widthDp, heightDp);
        return smallestSideDp >= 600.0f;
    }

    /**
     * Always forces night mode on or off and never leaves it to follow the system setting.
     */
    public static void setTheme() {
        if (PrefUtils.getInstance().getBoolean("nightTheme")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
