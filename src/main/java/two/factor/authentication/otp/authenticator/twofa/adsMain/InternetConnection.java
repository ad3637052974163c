/*
 * Reports whether the device has an active network that is connected, asking ConnectivityManager
 * through the stored MainApplication instance, so it relies on that application's onCreate having
 * run.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check against the application context, so callers pass nothing.
 */
public class InternetConnection {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
