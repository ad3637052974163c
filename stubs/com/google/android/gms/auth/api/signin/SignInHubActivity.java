// Stand-in for the sign-in step of play-services-auth (its SignInHubActivity): signs in the account
// named by the system property "google.signin.email" (default user@example.com) on this device and
// returns it to the caller.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String SETTING_EMAIL = "google.signin.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(SETTING_EMAIL, "user@example.com");
        GoogleSignIn.saveAccount(this, email);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, email));
        finish();
    }
}
