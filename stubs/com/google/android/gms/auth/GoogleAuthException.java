// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base, not on the
// classpath): the failure type GoogleAccountCredential catches around GoogleAuthUtil.getToken.
// Nothing here throws it, but the credential does not load without it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
