/*
 * Resolves ad unit IDs. For each format and slot, it reads a string saved under an AdvConstant key
 * in the "MyPrefs" store. When nothing has been saved, it falls back to a built-in string
 * resource. All three slots of a format share one fallback resource, so without saved values they
 * return the same ID. Every getter reads the store again on each call, so a newly saved ID takes
 * effect on the next call with no caching here.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.content.Context;

import two.factor.authentication.otp.authenticator.twofa.R;

public class AdsClass {
    AdPrefClass adsDetailSaved;
    Context context;

    public AdsClass(Context context) {
        this.context = context;
        // Creates its own AdPrefClass, so it reads the same "MyPrefs" file as every other
        // AdPrefClass instance.
        adsDetailSaved = new AdPrefClass(context);
    }

    ///////////////// Native Ads /////////////
    public String getNativeAdId1() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsNativeId1);
        // Only a missing key (null) triggers the fallback; any saved string, whatever its content,
        // is returned unchanged.
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.NATIVE_ID);
        }
        return rightAdId;
    }

    public String getNativeAdId2() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsNativeId2);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.NATIVE_ID);
        }
        return rightAdId;
    }

    public String getNativeAdId3() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsNativeId3);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.NATIVE_ID);
        }
        return rightAdId;
    }

    ///////////////// Interstitial Ads /////////////
    public String getInterstitialAdId1() {
        // Used both by Load_Inter and by the high step of AdLoadClass's floor chain.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsInterstitialAd1);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.INTER_ID);
        }
        return rightAdId;
    }

    public String getInterstitialAdId2() {
        // Read by the medium step of the floor chain.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsInterstitialAd2);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.INTER_ID);
        }
        return rightAdId;
    }

    public String getInterstitialAdId3() {
        // Read by the regular step of the floor chain.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsInterstitialAd3);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.INTER_ID);
        }
        return rightAdId;
    }

    ///////////////// Splash Interstitial Ads /////////////
    public String getSplashInterstitialAdId1() {
        // Splash slots fall back to their own resource, SPLASH_INTER_ID, not to INTER_ID.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsSplashInterstitialAd1);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.SPLASH_INTER_ID);
        }
        return rightAdId;
    }

    public String getSplashInterstitialAdId2() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsSplashInterstitialAd2);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.SPLASH_INTER_ID);
        }
        return rightAdId;
    }

    public String getSplashInterstitialAdId3() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsSplashInterstitialAd3);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.SPLASH_INTER_ID);
        }
        return rightAdId;
    }

    ///////////////// Banner Ads /////////////
    public String getBannerAdId1() {
        // Read by AdLoadClass.loadBanner.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsBannerID1);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.BANNER_ID);
        }
        return rightAdId;
    }

    public String getBannerAdId2() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsBannerID2);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.BANNER_ID);
        }
        return rightAdId;
    }

    public String getBannerAdId3() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsBannerID3);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.BANNER_ID);
        }
        return rightAdId;
    }

    ///////////////// Rect Banner Ads /////////////
    public String getReactBannerAdId1() {
        // Rect slots fall back to RECT_BANNER_ID, which is separate from the ordinary banner
        // resource.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsRectBannerID1);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.RECT_BANNER_ID);
        }
        return rightAdId;
    }

    public String getReactBannerAdId2() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsRectBannerID2);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.RECT_BANNER_ID);
        }
        return rightAdId;
    }

    public String getReactBannerAdId3() {
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsRectBannerID3);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.RECT_BANNER_ID);
        }
        return rightAdId;
    }

    ///////////////// App Open Ads /////////////
    public String getAppOpenAdId() {
        // The app-open ID has a single slot with its own fallback resource.
        String rightAdId = adsDetailSaved.getStringSharedPreferences(AdvConstant.AdsAppOpenId);
        if (rightAdId == null) {
            rightAdId = context.getResources().getString(R.string.OPEN_AD_ID);
        }
        return rightAdId;
    }

    /**
     * Maps 0 to 1, whether the key is missing or a 0 was saved. For example, an unset key gives 1
     * and a saved 4 gives 4. Navigation_Count reads the key directly and does not get this
     * mapping.
     */
    public int getAdClick() {
        int adClick = adsDetailSaved.getIntSharedPreferences(AdvConstant.ADClick);
        if (adClick == 0) {
            adClick = 1;
        }
        return adClick;
    }
}
