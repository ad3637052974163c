/*
 * Reports this app's install to a remote ad server once. The constructor reads the network country
 * code, adopts the hosting activity as listener when it implements OnMitAdsLoad, and calls
 * setAdsGridContent only when a connection is available. setAdsGridContent asks checkNewInstall,
 * which sets a stored flag on its first call, so updateDownloadCounter posts the package name only
 * while that flag is still unset. The request goes onto the application's shared Volley queue, and
 * the reply is stored in result and logged.
 */
package two.factor.authentication.otp.authenticator.twofa.adsServiceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import two.factor.authentication.otp.authenticator.twofa.adsMain.InternetConnection;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;

public class AdsGrid {
    private static String INSTALL_PREF = "install_pref";
    public OnMitAdsLoad onMitAdsLoad;
    String countryCodeValue;
    Activity mContext;
    private int success = 0;
    private String result = "";
    private String clickedpackagename = "";
    private String APP_URL = "";

    public AdsGrid(Activity mcontext) {
        this.mContext = mcontext;
        TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        countryCodeValue = telephonyMgr.getNetworkCountryIso();
        APP_URL = "http://ads.example/appmaster/api/v1/";
        setListener(onMitAdsLoad);
        // The activity becomes the listener only if it implements OnMitAdsLoad; otherwise the
        // field stays null.
        if (mcontext instanceof OnMitAdsLoad) {
            onMitAdsLoad = (OnMitAdsLoad) mcontext;
        }
        // If the first launch is offline, the install flag is not set yet, so a later connected
        // launch still reports the download.
        if (InternetConnection.isConnected()) {
            setAdsGridContent();
        }
    }

    /*
     * reports the download once, on the first run after install
     * */
    public void setAdsGridContent() {
        // checkNewInstall returns false on its first call and sets the flag in the same step, so
        // later calls skip the report.
        if (!checkNewInstall()) {
            updateDownloadCounter();
        }


    }

    /**
     * increase download counter per app in server
     */
    private void updateDownloadCounter() {
        try {
            String url = APP_URL + "download_app";
            // The flag is already set before this request is sent, so a failed post is not sent
            // again.
            StringRequest downloadRequest =
                    new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // successfully loaded

                            result = response;
                            Log.e("TAG", "Response :" + result);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put(AdsGridConstant.KEY_PACKAGENAME, mContext.getPackageName());
                            return params;
                        }

                        /**
                         * Form-encoded request body
                         * */
                        @Override
                        public String getBodyContentType() {
                            return AdsGridConstant.STR_ADDHEADER;
                        }
                    };
            // Adding request to request queue
            MainApplication.getInstance().addToRequestQueue(downloadRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the install flag was already set, and sets it if not.
     */

    private boolean checkNewInstall() {
        // Uses a private preferences file named after the app's package, shared with any other
        // code that opens that name.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean installFlagSet = prefs.getBoolean(INSTALL_PREF, false);
        if (!installFlagSet) {
            // apply() updates the in-memory value at once and writes to disk in the background.
            prefs.edit().putBoolean(INSTALL_PREF, true).apply();
        }
        return installFlagSet;
    }

/*================== Interface ====================*/

    /**
     * Sets the load listener.
     */
    public void setListener(OnMitAdsLoad onMitAdsLoad) {
        this.onMitAdsLoad = onMitAdsLoad;

    }

    public interface OnMitAdsLoad {
        void onMitGridLoading();

    }


}
