/*
 * Drives one screen that links a Google account to Drive, uploads the token list, pulls it back
 * and keeps an auto-backup switch. The field repositoryGoogleDriveApiData acts as the sign-in
 * state. It becomes non-null only in onGoogleDriveSignedInSuccess, showSignedOut clears it, and
 * the backup and restore taps check it before doing anything. The upload time is kept in
 * AdPrefClass under LAST_SYNC_KEY and read back by showLastSync. Restore does not write the
 * database itself: it hands each stored URI to the app's event bus and then recounts the tokens.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.RepositoryGoogleDriveApiData;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.ScreenScreenGoogleDrive;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

/**
 * Google Drive backup: sign in, back up now, restore, auto-backup after each add, change account
 * and log out. The backup holds every token URI as a JSON array, the format of the file export.
 */
public class BackupRestoreScreen extends ScreenScreenGoogleDrive {

    /**
     * Long preference holding the Drive backup file's modified time in milliseconds; 0 means no
     * known backup and shows as empty text.
     */
    public static final String LAST_SYNC_KEY = "last_sync_time";

    ImageView iv_back;
    RelativeLayout layoutSignGoogle, relBackup, relRestore;
    LinearLayout synBackupLayout;
    TextView txtEmail, txtDevice, txtLastSync, txtCountToken, txtChangeAccount, txtLogOut;
    SwitchCompat switchAutoBackup;
    ProgressBar loader;
    AdPrefClass adPrefClass;
    /**
     * Null until Drive sign-in succeeds and again after showSignedOut; every Drive call on this
     * screen goes through it.
     */
    RepositoryGoogleDriveApiData repositoryGoogleDriveApiData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language, theme and screenshot flag are applied before super.onCreate and
        // setContentView, so the layout inflated below is built with them in place.
        AdvConstant.setLanguage(this);
        AdvConstant.setTheme();
        AdvConstant.ScreenShotFlagSet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_backup_restore);

        MainApplication.getInstance().LogFirebaseEvent("20", getClass().getSimpleName());

        adPrefClass = new AdPrefClass(getApplicationContext());

        iv_back = findViewById(R.id.iv_back);
        layoutSignGoogle = findViewById(R.id.layoutSignGoogle);
        synBackupLayout = findViewById(R.id.synBackupLayout);
        txtEmail = findViewById(R.id.txtEmail);
        txtDevice = findViewById(R.id.txtDevice);
        txtLastSync = findViewById(R.id.txtLastSync);
        txtCountToken = findViewById(R.id.txtCountToken);
        relBackup = findViewById(R.id.relBackup);
        relRestore = findViewById(R.id.relRestore);
        switchAutoBackup = findViewById(R.id.switchAutoBackup);
        txtChangeAccount = findViewById(R.id.txtChangeAccount);
        txtLogOut = findViewById(R.id.txtLogOut);
        loader = findViewById(R.id.loader);

        // Only displayed; the device name is not written into the backup.
        txtDevice.setText(Build.MANUFACTURER + " " + Build.MODEL);

        iv_back.setOnClickListener(v -> onBackPressed());
        layoutSignGoogle.setOnClickListener(v -> startGoogleSignIn());

        // Backup and restore ask for sign-in first while nobody is signed in.
        relBackup.setOnClickListener(v -> {
            // A null repository means Drive is not ready, so the tap starts sign-in instead, and
            // nothing runs the backup afterwards until the user taps again.
            if (repositoryGoogleDriveApiData == null) {
                startGoogleSignIn();
            } else {
                backupNow();
            }
        });
        relRestore.setOnClickListener(v -> {
            if (repositoryGoogleDriveApiData == null) {
                startGoogleSignIn();
            } else {
                restoreBackup();
            }
        });

        // The code list reads this key before each auto-backup.
        switchAutoBackup.setChecked(PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", ScreenCodeGenerate.isSwitchAutoBackup));
        // The choice is saved before any sign-in starts; turning it on while signed out also opens
        // sign-in.
        switchAutoBackup.setOnCheckedChangeListener((button, checked) -> {
            PrefUtils.getInstance().putBoolean("isSwitchAutoBackupKey", checked);
            if (checked && repositoryGoogleDriveApiData == null) {
                startGoogleSignIn();
            }
        });

        // The continuation runs on completion, not only on success, so the screen resets and
        // sign-in restarts even if sign-out failed; binding it to this activity drops it if the
        // activity stops first.
        txtChangeAccount.setOnClickListener(v -> googleSignOut().addOnCompleteListener(this, task -> {
            showSignedOut();
            startGoogleSignIn();
        }));
        // Only the UI is reset afterwards; unlike Change account, no new sign-in is started.
        txtLogOut.setOnClickListener(v -> googleSignOut().addOnCompleteListener(this, task -> showSignedOut()));

        // The signed-out layout is shown first; with a previous account the next call switches to
        // the signed-in layout, while a null account leaves it as is.
        showSignedOut();
        onGoogleSignedInSuccess(GoogleSignIn.getLastSignedInAccount(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on every resume so tokens added or removed on other screens show up here.
        showTokenCount();
    }

    @Override
    protected void onGoogleSignedInSuccess(GoogleSignInAccount account) {
        super.onGoogleSignedInSuccess(account);
        if (account != null) {
            txtEmail.setText(account.getEmail());
            layoutSignGoogle.setVisibility(View.GONE);
            synBackupLayout.setVisibility(View.VISIBLE);
            // The last-sync line is fetched from Drive each time an account is shown rather than
            // taken from the preference alone.
            refreshLastSync();
        }
    }

    @Override
    protected void onGoogleDriveSignedInSuccess(Drive driveService) {
        // The only place the repository is set, which is what unlocks backup, restore and the
        // last-sync query.
        repositoryGoogleDriveApiData = new RepositoryGoogleDriveApiData(driveService);
    }

    @Override
    protected void onGoogleDriveSignedInFailed(ApiException e) {
        showToast(Type.ERROR, "Google sign-in failed (" + e.getStatusCode() + ")");
    }

    private void showSignedOut() {
        // Clearing the repository here is what makes later backup and restore taps fall back to
        // sign-in.
        repositoryGoogleDriveApiData = null;
        layoutSignGoogle.setVisibility(View.VISIBLE);
        synBackupLayout.setVisibility(View.GONE);
        // The preference keeps its stored time; only the shown text is cleared.
        txtLastSync.setText("");
    }

    private void showTokenCount() {
        // Loads the whole token list from the database just to count it.
        txtCountToken.setText(String.valueOf(new CustomDatabaseClass(this).receiveAllTokensFromDb().size()));
    }

    private void showLastSync() {
        long time = adPrefClass.getLongSharedPreferences(LAST_SYNC_KEY);
        // A stored 0 shows nothing; any other value is formatted as day, short month name, year
        // and 24-hour time inside the last_sync_at string.
        txtLastSync.setText(time == 0 ? "" : getString(R.string.last_sync_at, DateFormat.format("dd MMM yyyy, HH:mm", time)));
    }

    /**
     * The last sync shown is the time of the backup file on Drive, so it is right after a fresh
     * install too.
     */
    private void refreshLastSync() {
        // On a failed query the old preference value stays and is shown; a successful query with
        // no file stores 0, which clears the text.
        repositoryGoogleDriveApiData.queryBackupFile().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                File file = task.getResult();
                adPrefClass.savedLongSharedPreferences(LAST_SYNC_KEY, file == null ? 0 : file.getModifiedTime().getValue());
            }
            showLastSync();
        });
    }

    private void backupNow() {
        // Checked here because BackupProcessMethod returns null for an empty list, and the toast
        // tells the user why nothing uploads.
        if (new CustomDatabaseClass(this).receiveAllTokensFromDb().isEmpty()) {
            showToast(Type.ERROR, "There is no data for uploading");
            return;
        }
        loader.setVisibility(View.VISIBLE);
        // The loader hides on success and on failure alike; showLastSync then reads the time that
        // the success listener inside BackupProcessMethod stores.
        BackupProcessMethod(this, repositoryGoogleDriveApiData, adPrefClass).addOnCompleteListener(this, task -> {
            loader.setVisibility(View.GONE);
            showLastSync();
            if (task.isSuccessful()) {
                showToast(Type.SUCCESS, "Backup done");
            } else {
                showToast(Type.ERROR, "Backup failed, please try again");
            }
        });
    }

    /**
     * Uploads every token to the Drive backup file. Also called on a bare instance by the code list
     * after each add or delete, so it uses only its parameters. Returns null when no backup runs:
     * without a signed-in account, or with no tokens.
     */
    public Task<File> BackupProcessMethod(Context context, RepositoryGoogleDriveApiData repository, AdPrefClass adPrefClass) {
        // A missing repository or no last signed-in account marks IS_BACKUP_DONE false and returns
        // null, so callers must check the result before adding listeners.
        if (repository == null || GoogleSignIn.getLastSignedInAccount(context) == null) {
            PrefUtils.getInstance().putBoolean(AdvConstant.IS_BACKUP_DONE, false);
            return null;
        }
        List<Token> tokens = new CustomDatabaseClass(context).receiveAllTokensFromDb();
        // An empty list never replaces a backup (a fresh install would wipe it before restore).
        if (tokens.isEmpty())
            return null;
        // Each element is one token's toString text stored as a JSON string, so two tokens give an
        // array of two strings.
        JSONArray jsonArray = new JSONArray();
        for (Token token : tokens) {
            jsonArray.put(token.toString());
        }
        // The listeners are attached to the save task itself, and that same task is returned, so
        // callers see the same outcome. Success stores the file's modified time and sets
        // IS_BACKUP_DONE; failure logs the error and clears it.
        return repository.saveBackupFile(jsonArray.toString())
                .addOnSuccessListener(file -> {
                    adPrefClass.savedLongSharedPreferences(LAST_SYNC_KEY, file.getModifiedTime().getValue());
                    PrefUtils.getInstance().putBoolean(AdvConstant.IS_BACKUP_DONE, true);
                })
                .addOnFailureListener(e -> {
                    Log.e("BackupRestoreScreen", "backup failed", e);
                    PrefUtils.getInstance().putBoolean(AdvConstant.IS_BACKUP_DONE, false);
                });
    }

    /**
     * Each URI of the backup goes through the same add path as a scan or an import, which skips
     * duplicates.
     */
    private void restoreBackup() {
        loader.setVisibility(View.VISIBLE);
        // Copied into a local so the chained lambda keeps using this repository even if
        // showSignedOut clears the field while the query runs.
        RepositoryGoogleDriveApiData repository = repositoryGoogleDriveApiData;
        // No backup file gives a finished task with a null result, handled below as nothing found;
        // a failed query skips the read step and fails the whole chain.
        repository.queryBackupFile()
                .onSuccessTask(file -> file == null ? Tasks.forResult(null) : repository.readFile(file.getId()))
                .addOnCompleteListener(this, task -> {
                    loader.setVisibility(View.GONE);
                    if (!task.isSuccessful()) {
                        showToast(Type.ERROR, "Restore failed, please try again");
                    } else if (task.getResult() == null) {
                        showToast(Type.WARNING, "No backup found for this account");
                    } else {
                        try {
                            // The whole text is parsed before the loop, so unreadable JSON posts
                            // no events; each element is then posted as one CodeCodeEvent, in
                            // backup order.
                            JSONArray jsonArray = new JSONArray(task.getResult());
                            for (int index = 0; index < jsonArray.length(); index++) {
                                MainApplication.getBus().post(new CodeCodeEvent(jsonArray.getString(index)));
                            }
                            // Reports that every event was posted; adding the tokens is left to
                            // whoever receives them on the bus.
                            showToast(Type.SUCCESS, "Restore done");
                        } catch (JSONException e) {
                            showToast(Type.ERROR, "The backup could not be read");
                        }
                    }
                    // Runs after every outcome so the count reflects the database as read at this
                    // moment.
                    showTokenCount();
                });
    }

    /**
     * Shared toast helper for this screen, shown at the bottom and dismissible.
     */
    private void showToast(Type type, String message) {
        new SnToast.Builder()
                .context(this)
                .type(type)
                .cancelable(true)
                .message(message)
                .gravity(Gravity.BOTTOM)
                .build();
    }
}
