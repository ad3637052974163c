/*
 * Static helpers that read and write boolean flags in one private SharedPreferences file, always
 * opened through the application context. Each getter opens the file fresh and returns a default
 * when the key is absent. Three setters write with commit, and the screenshot setter writes with
 * apply.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
    /**
     * Every flag in this class lives in this single preferences file, so changing the name hides
     * all stored values.
     */
    static final String MyPref = "userPref";
    static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    static final String IS_FIRST_TIME_INTRO = "IS_FIRST_TIME_INTRO";
    static final String IS_GDPR_ON = "IS_GDPR_ON";
    private static final String ALLOW_SCREENSHOT_KEY = "allowScreenshot";


    /**
     * Returns true until setFirstTime stores false, so a fresh install counts as first time.
     */
    public static boolean IsFirstTime(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_TIME, firstTime);
        // commit writes to disk before returning, so a read right after sees the new value; it
        // blocks the calling thread while it writes.
        editor.commit();
    }

    public static boolean IsGdprOn(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // Defaults to true when never set.
        return preferences.getBoolean(IS_GDPR_ON, true);
    }

    public static void setGdprOn(Context context, boolean gdprOn) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_GDPR_ON, gdprOn);
        editor.commit();
    }

    /**
     * Tracked separately from IS_FIRST_TIME, so the two flags can be cleared independently.
     */
    public static boolean IsFirstTimeIntro(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return preferences.getBoolean(IS_FIRST_TIME_INTRO, true);
    }

    public static void setFirstTimeIntro(Context context, boolean firstTimeIntro) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_FIRST_TIME_INTRO, firstTimeIntro);
        editor.commit();
    }

    /**
     * Unlike the other flags, this one defaults to false when never stored.
     */
    public static boolean isSSAllowed(Context context) {
        return context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE)
                .getBoolean(ALLOW_SCREENSHOT_KEY, false);
    }

    public static void setSSAllowed(Context context, boolean allow) {
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(MyPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ALLOW_SCREENSHOT_KEY, allow);
        // apply updates memory at once and writes to disk later, so the value is visible to later
        // reads in this process but is not yet on disk when the method returns.
        editor.apply();
    }
}
