package two.factor.authentication.otp.authenticator.twofa.backupRestore.google;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

import two.factor.authentication.otp.authenticator.twofa.R;

/**
 * Base of the screens that use Google Drive: Google sign-in, then the Drive service of the signed-in
 * account, handed to onGoogleDriveSignedInSuccess.
 */
public abstract class ScreenScreenGoogleDrive extends AppCompatActivity {

    /**
     * System property holding the Drive root URL; when unset the client talks to Google's server.
     */
    public static final String DRIVE_ROOT_URL_SETTING = "drive.root.url";

    protected static final int REQUEST_CODE_GOOGLE_SIGN_IN = 400;

    protected abstract void onGoogleDriveSignedInSuccess(Drive driveService);

    protected abstract void onGoogleDriveSignedInFailed(ApiException e);

    private GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
        return GoogleSignIn.getClient(this, options);
    }

    /**
     * Opens the Google sign-in; the result arrives in onActivityResult.
     */
    protected void startGoogleSignIn() {
        startActivityForResult(getGoogleSignInClient().getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
    }

    protected Task<Void> googleSignOut() {
        return getGoogleSignInClient().signOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            try {
                onGoogleSignedInSuccess(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                onGoogleDriveSignedInFailed(e);
            }
        }
    }

    /**
     * Builds the Drive service, whose calls carry the account's OAuth credential for the app data
     * folder, and hands it over before returning, so callers can use it on the next line. A null
     * account (nobody signed in) gives no Drive.
     */
    protected void onGoogleSignedInSuccess(GoogleSignInAccount account) {
        if (account == null)
            return;
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_APPDATA))
                .setSelectedAccount(account.getAccount());
        Drive driveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(System.getProperty(DRIVE_ROOT_URL_SETTING, Drive.DEFAULT_ROOT_URL))
                .setApplicationName(getString(R.string.app_name))
                .build();
        onGoogleDriveSignedInSuccess(driveService);
    }
}
