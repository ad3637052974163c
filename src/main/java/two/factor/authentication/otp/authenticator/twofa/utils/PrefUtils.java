/*
 * Wraps the default SharedPreferences in a lazily created process-wide singleton, with typed put
 * methods that write asynchronously and getters that fall back to fixed defaults. init must run
 * before any other method, since every accessor dereferences the preferences field that init sets.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    private static volatile PrefUtils mInstance = null;

    // shared preferences (session)
    private SharedPreferences mPref;

    private Context mContext;

    private PrefUtils() { }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock mean
     * only one instance is created even if threads race here.
     */
    public static PrefUtils getInstance() {
        if (mInstance == null) {
            synchronized (PrefUtils.class) {
                if (mInstance == null) {
                    mInstance = new PrefUtils();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained; later
        // init calls leave the first context and preferences unchanged.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (mPref == null) {
            mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString(key, value);
        // apply queues the disk write and returns at once, while the new value is already visible
        // to the getters.
        mEditor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putLong(key, value);
        mEditor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putInt(key, value);
        mEditor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    public boolean getBoolean(String key) {
        return mPref.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string here, not null.
        return mPref.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    /**
     * The int default is widened to long.
     */
    public long getLong(String key, int def) {
        return mPref.getLong(key, def);
    }

    public long getLong(String key) {
        return mPref.getLong(key, 0);
    }

    public int getInt(String key, int def) {
        return mPref.getInt(key, def);
    }

    public boolean contains(String key) {
        return mPref.contains(key);
    }

    public void remove(String key) {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.remove(key);
        mEditor.apply();

    }

    public void clear() {
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.clear();
        mEditor.apply();
    }
}
