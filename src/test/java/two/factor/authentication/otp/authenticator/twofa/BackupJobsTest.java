/*
 * Drives the app through Robolectric the way a user would. Each test starts from the code list,
 * reaches the import/export or backup screen through the settings menu, and checks both what is
 * shown and what lands in storage: the content resolver's stream, the token database, or the files
 * of a local Drive server. Before each test the preferences singleton is cleared, the local server
 * is started on a temporary folder, and its URL and the sign-in email are set as system
 * properties. After each test these steps are undone and the list activity is unregistered from
 * the bus. Work off the main thread is awaited with waitFor.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static two.factor.authentication.otp.authenticator.twofa.AppHost.click;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.LocalDriveServer;
import com.google.api.services.drive.model.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.RepositoryGoogleDriveApiData;
import two.factor.authentication.otp.authenticator.twofa.backupRestore.google.ScreenScreenGoogleDrive;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.BackupRestoreScreen;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAddCodes;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenImportExport;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPurchase;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

/** Export/import as a file and the Google Drive backup, restore and auto-backup, against the Drive replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupJobsTest {
    /**
     * Two tokens with different issuers. assertUris checks their order in an export or backup by
     * each URI's issuer prefix.
     */
    static final String GITHUB = "otpauth://totp/GitHub:alex?secret=JBFHX9CSUMMI2IFV&issuer=GitHub";
    static final String DROPBOX = "otpauth://totp/Dropbox:sam?secret=GEZDGNBVGY3TQOJQ&issuer=Dropbox";
    final Context ctx = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    java.io.File driveDir;
    LocalDriveServer drive;
    ActivityController<ScreenCodeGenerate> list;

    @Before
    public void startDrive() throws Exception {
        PrefUtils.getInstance().clear(); // the singleton outlives each test's app
        driveDir = tmp.newFolder("drive");
        // The server keeps its files under driveDir, which is where driveBackup later looks for
        // the single backup file.
        drive = LocalDriveServer.start(driveDir, 0);
        // The app's Drive root URL setting points at the local server for this test.
        System.setProperty(ScreenScreenGoogleDrive.DRIVE_ROOT_URL_SETTING, drive.url());
        System.setProperty(SignInHubActivity.SETTING_EMAIL, "alex@example.com");
        list = Robolectric.buildActivity(ScreenCodeGenerate.class).setup();
        // Tests start only once the list shows either its empty view or its token list, so its
        // first load has finished.
        waitFor(() -> list.get().findViewById(R.id.ll_no_token).getVisibility() == View.VISIBLE
                || list.get().findViewById(R.id.ll_display_token).getVisibility() == View.VISIBLE);
    }

    @After
    public void stopDrive() {
        // Unregistering the list from the bus keeps later events from reaching the activity of a
        // finished test.
        MainApplication.getBus().unregister(list.get());
        drive.stop();
        System.clearProperty(ScreenScreenGoogleDrive.DRIVE_ROOT_URL_SETTING);
        System.clearProperty(SignInHubActivity.SETTING_EMAIL);
        PrefUtils.getInstance().clear(); // no paid state or auto-backup left for later tests
    }

    @Test
    public void exportWritesTheTokenUrisWhereTheUserSaves() throws Exception {
        Activity screen = importExport();
        AppHost.screenshot(screen, "backup_1_import_export");
        click(screen, R.id.btnExportFile);
        // Without the purchase flag, export opens the purchase screen instead of exporting.
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith(ScreenPurchase.class.getSimpleName()));

        // With the purchase flag and the media permission set, an export of zero tokens only shows
        // a toast.
        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", true);
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(screen, R.id.btnExportFile);
        assertEquals("There is no data for uploading", ShadowToast.getTextOfLatestToast());

        add(GITHUB);
        add(DROPBOX);
        click(screen, R.id.btnExportFile);
        // The system's save dialog asks where the file goes; nothing lands in Downloads unasked.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent save = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        assertTrue(save.getStringExtra(Intent.EXTRA_TITLE).matches("iwaspAuthenticator__\\d{8}_\\d{6}\\.json"));
        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aexport.json");
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // The chosen content URI is backed by an in-memory stream. Returning RESULT_OK with that
        // URI makes the screen write the export into it.
        shadowOf(ctx.getContentResolver()).registerOutputStream(chosen, saved);
        shadowOf(screen).receiveResult(save, Activity.RESULT_OK, new Intent().setData(chosen));
        // The export must be a JSON array with the two URIs in the order they were added.
        assertUris(saved.toString("UTF-8"), "GitHub", "Dropbox");
        waitFor(() -> dialogText().contains("Data export successfully"));
        AppHost.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "backup_1_export_done");
    }

    @Test
    public void importAddsEachUriAndRefusesOtherFiles() throws Exception {
        PrefUtils.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", true);
        Activity screen = importExport();
        // A JSON array of URI strings imports both tokens and shows the success dialog.
        pick(screen, "[\"" + GITHUB + "\",\"" + DROPBOX + "\"]");
        waitFor(() -> tokens() == 2);
        assertTrue(dialogText().contains("Data Import Successfully"));

        // A JSON object is not a list of URIs. It must show the error dialog and leave the two
        // tokens already stored untouched.
        pick(screen, "{\"tokens\": \"not a list\"}");
        waitFor(() -> dialogText().contains("Data Import Error"));
        assertEquals(2, tokens());
        AppHost.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "backup_2_import_error");
    }

    @Test
    public void signInAndBackUpHidesTheUnprotectedBanner() throws Exception {
        add(GITHUB);
        add(DROPBOX);
        View banner = list.get().findViewById(R.id.relUnProtect);
        // With tokens and no backup, the list shows the unprotected banner. Tapping it opens the
        // backup screen, which shows the token count.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Activity screen = AppHost.next(list.get());
        assertTrue(screen instanceof BackupRestoreScreen);
        assertEquals("2", text(screen, R.id.txtCountToken));

        click(screen, R.id.layoutSignGoogle);
        // The click started the sign-in step; signIn runs it and returns its result to this
        // screen.
        signIn(screen);
        assertEquals("alex@example.com", text(screen, R.id.txtEmail));
        click(screen, R.id.relBackup);
        // The last-sync text appears once the upload has finished. The one file on the server's
        // disk must then hold both URIs.
        waitFor(() -> text(screen, R.id.txtLastSync).startsWith("Last sync at"));
        assertUris(driveBackup(), "GitHub", "Dropbox");
        AppHost.screenshot(screen, "backup_3_backed_up");

        screen.finish();
        // Pausing and resuming the list makes it check the backup state again, after which the
        // banner must be gone.
        list.pause().resume();
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void restoreOnAFreshInstallAddsTheBackupOnce() throws Exception {
        Activity screen = backupScreen();
        click(screen, R.id.layoutSignGoogle);
        signIn(screen);
        String other = "[\"" + GITHUB + "\",\"" + DROPBOX + "\"]";
        // A backup already on Drive from another client of the same account stands in for a fresh
        // install that has an earlier backup.
        uploadFromAnotherDevice(other);
        // Backing up the empty list of a fresh install must not wipe the backup.
        click(screen, R.id.relBackup);
        assertEquals("There is no data for uploading", ShadowToast.getTextOfLatestToast());
        // The server file must still hold exactly the other device's array.
        assertEquals(other, driveBackup());

        // Another account has no backup: it finds none and restores nothing.
        changeAccount(screen, "sam@example.com");
        click(screen, R.id.relRestore);
        // The loader is shown while the restore runs; its hiding marks the end of the attempt.
        waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("No backup found for this account", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tokens());
        AppHost.screenshot(screen, "backup_4_other_account");
        changeAccount(screen, "alex@example.com");

        // The first restore adds the two tokens. A second restore of the same backup must leave
        // the count at 2.
        click(screen, R.id.relRestore);
        waitFor(() -> tokens() == 2 && screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        click(screen, R.id.relRestore);
        waitFor(() -> screen.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(2, tokens());

        screen.finish();
        list.pause().resume();
        waitFor(() -> list.get().findViewById(R.id.ll_display_token).getVisibility() == View.VISIBLE);
        AppHost.screenshot(list.get(), "backup_4_restored_list");
        String shown = String.join("|", AppHost.texts(list.get()));
        // The joined texts must include both issuers and one text that is six digits, optionally
        // split after the third digit.
        assertTrue(shown, shown.contains("GitHub") && shown.contains("Dropbox") && shown.matches(".*\\|\\d{3} ?\\d{3}\\|.*"));
    }

    @Test
    public void autoBackupFollowsAddsUntilLogOut() throws Exception {
        add(GITHUB);
        Activity screen = backupScreen();
        // Turning auto-backup on starts the sign-in step, which signIn completes.
        click(screen, R.id.switchAutoBackup);
        signIn(screen);
        screen.finish();

        // The second token goes in through the manual form: add button, the add-manually option,
        // the filled fields, then done.
        click(list.get(), R.id.fb_add);
        click(list.get(), R.id.tv_addManually);
        Activity form = AppHost.next(list.get());
        assertTrue(form instanceof ScreenAddCodes);
        ((EditText) form.findViewById(R.id.et_website_name)).setText("Dropbox");
        ((EditText) form.findViewById(R.id.edt_userName)).setText("sam");
        ((EditText) form.findViewById(R.id.edt_secretKey)).setText("GEZDGNBVGY3TQOJQ");
        ((EditText) form.findViewById(R.id.edt_tokenRefreshTime)).setText("30");
        click(form, R.id.rl_done);
        // With auto-backup on, adding a token uploads a backup with both tokens without the user
        // opening the backup screen. The IS_BACKUP_DONE preference then records that a backup
        // happened.
        waitFor(() -> driveBackup().contains("Dropbox"));
        assertUris(driveBackup(), "GitHub", "Dropbox");
        waitFor(() -> PrefUtils.getInstance().getBoolean(AdvConstant.IS_BACKUP_DONE));
        list.pause().resume();
        waitFor(() -> list.get().findViewById(R.id.relUnProtect).getVisibility() == View.GONE);

        screen = backupScreen();
        click(screen, R.id.txtLogOut);
        // After log-out no account is signed in and the sign-in row is shown again.
        assertNull(GoogleSignIn.getLastSignedInAccount(ctx));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSignGoogle).getVisibility());
        AppHost.screenshot(screen, "backup_5_logged_out");
        click(screen, R.id.relRestore);
        // Signed out, both restore and backup start the sign-in activity instead of reaching
        // Drive.
        assertEquals(SignInHubActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.relBackup);
        assertEquals(SignInHubActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Signed out, an add with auto-backup still on leaves Drive alone and the banner comes back.
        String before = driveBackup();
        add("otpauth://totp/Slack:kim?secret=MFRGGZDFMZTWQ2LK&issuer=Slack");
        waitFor(() -> list.get().findViewById(R.id.relUnProtect).getVisibility() == View.VISIBLE);
        assertEquals(before, driveBackup());
    }

    // ---- the user's moves ----

    /** Code list -> settings -> the given row. */
    Activity fromMenu(int row) {
        // The settings icon opens the menu activity, and the row click opens the target screen.
        // AppHost.next starts each hop.
        click(list.get(), R.id.iv_setting);
        Activity menu = AppHost.next(list.get());
        click(menu, row);
        return AppHost.next(menu);
    }

    Activity importExport() {
        Activity screen = fromMenu(R.id.rl_import_export);
        assertTrue(screen instanceof ScreenImportExport);
        return screen;
    }

    Activity backupScreen() {
        Activity screen = fromMenu(R.id.rl_backup_restore);
        assertTrue(screen instanceof BackupRestoreScreen);
        return screen;
    }

    /** The sign-in step runs and its answer comes back to the screen that asked for it. */
    void signIn(Activity screen) {
        // The intent the screen started is run as an activity, and its result code and data are
        // delivered back with that intent as the request. The looper then runs so the screen can
        // handle the result.
        Intent step = shadowOf(screen).getNextStartedActivity();
        Activity hub = AppHost.start(step);
        shadowOf(screen).receiveResult(step, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppHost.idle();
    }

    /** Change account: sign-out, then the sign-in step signs in the given account. */
    void changeAccount(Activity screen, String email) {
        // The email is set before the click, so the sign-in step that follows signs in this
        // account.
        System.setProperty(SignInHubActivity.SETTING_EMAIL, email);
        click(screen, R.id.txtChangeAccount);
        signIn(screen);
        assertEquals(email, text(screen, R.id.txtEmail));
    }

    /** The system file picker hands back a file with this text. */
    void pick(Activity screen, String content) throws Exception {
        click(screen, R.id.btnImportFile);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        java.io.File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHost.idle();
    }

    /** A token added the way the scan and add screens hand it to the list, which then shows it. */
    void add(String uri) {
        RecyclerView rows = list.get().findViewById(R.id.rv_token_item);
        int before = rows.getAdapter().getItemCount();
        MainApplication.getBus().post(new CodeCodeEvent(uri));
        // Waits until the adapter has exactly one more row. An event that adds nothing fails once
        // waitFor reaches its limit.
        waitFor(() -> rows.getAdapter().getItemCount() == before + 1);
    }

    /** The signed-in account (alex) backs up from another device. */
    void uploadFromAnotherDevice(String content) throws Exception {
        // This client uses the library directly, with the local server as root URL. It creates a
        // file with the app's backup file name in appDataFolder.
        GoogleAccountCredential alex = GoogleAccountCredential.usingOAuth2(ctx, Collections.singleton(DriveScopes.DRIVE_APPDATA))
                .setSelectedAccount(new Account("alex@example.com", "com.google"));
        Drive service = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), alex)
                .setRootUrl(drive.url()).setApplicationName("other device").build();
        Drive.Files.Create create = service.files().create(new File().setName(RepositoryGoogleDriveApiData.BACKUP_FILE_NAME)
                .setParents(Collections.singletonList("appDataFolder")), ByteArrayContent.fromString("application/json", content));
        // Direct upload sends the content in a single request instead of resumable chunks.
        create.getMediaHttpUploader().setDirectUploadEnabled(true);
        create.execute();
    }

    // ---- what the user sees ----

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it has no standard message view. Conditions on
        // dialogText are false until the dialog appears.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    int tokens() {
        return new CustomDatabaseClass(ctx).receiveAllTokensFromDb().size();
    }

    /** The content of the one backup file on the Drive replacement's disk (in its account's folder). */
    String driveBackup() {
        try (Stream<Path> files = Files.walk(driveDir.toPath())) {
            // Only regular files not ending in .json count, and exactly one must exist; its bytes
            // are read as the backup text.
            Path[] data = files.filter(f -> Files.isRegularFile(f) && !f.toString().endsWith(".json")).toArray(Path[]::new);
            assertEquals(1, data.length);
            return new String(Files.readAllBytes(data[0]), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks the array length and that element i starts with the TOTP prefix of issuer i, so order
     * matters as well as content.
     */
    static void assertUris(String json, String... issuers) throws Exception {
        JSONArray array = new JSONArray(json);
        assertEquals(issuers.length, array.length());
        for (int i = 0; i < issuers.length; i++)
            assertTrue(array.getString(i), array.getString(i).startsWith("otpauth://totp/" + issuers[i]));
    }

    /** Runs the main looper, letting the Drive and loader threads work, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // 300 rounds, each running 50 ms of looper time and sleeping 50 ms of real time, give
        // about 15 s. A condition that throws or fails an assertion counts as not yet met.
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException | AssertionError notYet) {
            }
            AppHost.idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // This last check is outside any try, so a condition that still throws reports its own
        // exception.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
