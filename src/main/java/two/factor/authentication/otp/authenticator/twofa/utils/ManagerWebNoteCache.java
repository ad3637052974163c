/*
 * Stores and reads one string under the key "key" in the private "password_manager" preferences
 * file. getMasterKey returns null until setMasterKey has written a value.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ManagerWebNoteCache {
    private static final String MASTER_KEY_STRING = "key";
    private static final String PREFRENCE_NAME = "password_manager";
    private static final String MASTER_PWD = "masterPassword";
    private static SharedPreferences preferences;
    /**
     * Both static fields are reassigned on every call and carry no state between calls.
     */
    private static SharedPreferences.Editor editor;
    private static int MODE_PRIVATE=Context.MODE_PRIVATE;

    public static String getMasterKey(Context context) {
        preferences=context.getSharedPreferences(PREFRENCE_NAME,MODE_PRIVATE);
        return preferences.getString(MASTER_KEY_STRING,null);
    }

    public static void setMasterKey(Context context, String key){
        editor=context.getSharedPreferences(PREFRENCE_NAME,MODE_PRIVATE).edit();
        editor.putString(MASTER_KEY_STRING, key);
        // commit writes synchronously, so a following getMasterKey sees the new value.
        editor.commit();
    }


}
