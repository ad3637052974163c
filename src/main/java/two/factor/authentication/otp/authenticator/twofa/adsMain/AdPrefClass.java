/*
 * Wraps the private preferences file "MyPrefs" with typed read and save helpers. Missing keys read
 * as null, 0, 0L or false, or as the given default in the int overload. Saves use apply, so a
 * value is visible to later reads at once while the disk write happens in the background.
 */
package two.factor.authentication.otp.authenticator.twofa.adsMain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AdPrefClass {
    public static String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    Context context;

    public AdPrefClass(Context context) {
        this.context = context;
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Replaces the default-preferences instance from the line above, so all reads and writes
        // here go to "MyPrefs" and not to the default preferences that AdLoadClass reads the
        // consent string from.
        sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
    }

    public void savedStringSharedPreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void savedIntSharedPreferences(String key, int value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public String getStringSharedPreferences(String key) {
        return sharedpreferences.getString(key, null);
    }

    /**
     * The default of 0 is what AdvConstant.isAdShow and Navigation_Count see when nothing has been
     * saved.
     */
    public int getIntSharedPreferences(String key) {
        return sharedpreferences.getInt(key, 0);
    }

    /**
     * Lets a caller choose the value returned when the key is missing, instead of 0.
     */
    public int getIntSharedPreferences(String key, int defaultValue) {
        return sharedpreferences.getInt(key, defaultValue);
    }

    public long getLongSharedPreferences(String key) {
        return sharedpreferences.getLong(key, 0);
    }

    public void savedLongSharedPreferences(String key, long value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean getBooleanSharedPreferences(String key) {
        return sharedpreferences.getBoolean(key, false);
    }

    public void savedBooleanSharedPreferences(String key, boolean value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
