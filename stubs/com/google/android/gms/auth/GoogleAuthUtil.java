// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base, not on the
// classpath), as GoogleAccountCredential calls it: the OAuth token of an account for a scope. The
// token is made from the account's name and the scope, so the Drive stand-in (LocalDriveServer)
// tells the accounts apart by it.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) {
        return Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Called after a 401; tokens are made afresh on each getToken here, so none is kept to clear. */
    public static void clearToken(Context context, String token) {
    }
}
