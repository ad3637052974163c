// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth):
// the sign-in intent opens the sign-in step (SignInHubActivity); sign-out forgets the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearAccount(activity);
        return Tasks.forResult(null);
    }
}
