/*
 * Opens store, share and web destinations from an activity by starting intents. Store links try
 * the market scheme first and fall back to the store's web page; plain links go through openLink,
 * which drops the request quietly when no app can handle it.
 */
package two.factor.authentication.otp.authenticator.twofa.adsServiceUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;

/**
 * Store page, share text, more apps, privacy and terms links, each opened by an intent.
 */
public class PlayStoreLinkClass {
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String TERMS_OF_USE_URL = "https://www.example.com/terms-of-use";

    /**
     * The store app when there is one, otherwise the store's web page.
     */
    public static void clickToGoPlayStore(Activity activity, String packageName) {
        try {
            // The market scheme is handled by a store app; without one, startActivity throws
            // ActivityNotFoundException, caught below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink(activity, PLAY_STORE_URL + packageName);
        }
    }

    public static void clickShare(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is the store web link of this app's own package.
        intent.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_URL + activity.getPackageName());
        // The chooser shows the picker under the share title even when a default app exists.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void clickMoreApps(Activity activity) {
        openLink(activity, AdvConstant.MORE_APP_LINK);
    }

    public static void clickPrivacy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_url));
    }

    public static void clickRateUs(Activity activity) {
        clickToGoPlayStore(activity, activity.getPackageName());
    }

    public static void clickTermsOfUse(Activity activity) {
        openLink(activity, TERMS_OF_USE_URL);
    }

    private static void openLink(Activity activity, String url) {
        try {
            // With no app for the link, the exception is swallowed and nothing is shown to the
            // user.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
