/*
 * Holds shared string names for a password database, its website and notes tables, their columns
 * and a set of action keys, and checks URLs with Android's WEB_URL pattern.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.util.Patterns;

public class WebNoteConstants {
    public static final String PWD_DATABASE_NAME = "PasswordManagerDatabase";

    public static final String WEBSITE_TABLES = "website";
    public static final String NOTES_TABLES = "notes";

    public static final String WEBSITE_URL = "url";
    public static final String WEBSITE_LOGIN = "login";
    public static final String WEBSITE_PASSWORD = "password";
    public static final String WEBSITE_DESCRIPTION = "description";
    public static final String NOTE_TITLE = "title";
    public static final String NOTE_TEXT = "text";

    public static final String NOTE_WEB_ACTION_TYPE = "type";
    public static final String NOTE_WEB_ACTION_EDIT = "edit";
    public static final String NOTE_WEB_ACTION_CREATE = "create";
    public static final String NOTE_WEB_ACTION_DETAILS = "details";

    /**
     * Uses matches(), so the whole string must fit the pattern rather than merely contain a URL;
     * passing null throws a NullPointerException.
     */
    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

}
