/*
 * Drives the password manager end to end in Robolectric. Each scenario clicks real views and
 * follows the screens each click starts through AppHost. It checks texts, the clipboard and
 * started intents, and reads the app's database directly through CustomDatabaseClass to see what
 * was actually stored. The website and note scenarios enter through openTabs and make the lists
 * show new rows by pausing and resuming the tabs controller. The generator's rules are checked
 * apart from any screen, through ScreenCreatePassword's static methods and a seeded Random. The
 * cipher check builds a ciphertext by hand from the app's master key to show that one made with a
 * zero IV still decrypts.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static two.factor.authentication.otp.authenticator.twofa.AppHost.show;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenCreatePassword;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenMenu;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenNote;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenNoteWebsite;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPassword;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPasswordQR;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenWebsite;
import two.factor.authentication.otp.authenticator.twofa.model.ModelNote;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.ManagerWebNoteCache;
import two.factor.authentication.otp.authenticator.twofa.utils.NoteWebsiteEncryption;

/**
 * The password manager's jobs as a user does them from the code list's menu: the generator, the
 * website logins and the notes; then the generator's rules and the encryption the logins rest on.
 * Screens are drawn to target/screens/pw_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordJobsTest {

    /**
     * The application context serves for the intents, the clipboard service and each fresh
     * database handle, so all of them see the same app state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void generatorFromTheMenuMakesCopiesAndShowsAPasswordAsQr() throws Exception {
        // Starts at the code list so the whole menu path is covered as a user takes it: settings
        // icon, Manage password, then Generate. Each AppHost.next call returns the screen the
        // previous click started.
        Activity list = AppHost.start(new Intent(context, ScreenCodeGenerate.class));
        list.findViewById(R.id.iv_setting).performClick();
        Activity menu = AppHost.next(list);
        assertEquals(ScreenMenu.class, menu.getClass());
        menu.findViewById(R.id.rl_mang_pwd).performClick();
        Activity hub = AppHost.next(menu);
        assertEquals(ScreenPassword.class, hub.getClass());
        show(hub, "pw_1_hub");
        hub.findViewById(R.id.ll_generate_pwd).performClick();
        Activity gen = AppHost.next(hub);
        assertEquals(ScreenCreatePassword.class, gen.getClass());

        ((Spinner) gen.findViewById(R.id.sp_pwd_length)).setSelection(16 - 4);
        gen.findViewById(R.id.cb_lowercase).performClick(); // upper case and numbers stay chosen
        gen.findViewById(R.id.rl_generate_pwd).performClick();
        String password = text(gen, R.id.tv_generate_pwd);
        show(gen, "pw_2_generated");
        // Besides the alphabet and the length, each of the two chosen sets must appear at least
        // once, so a draw from only one set fails.
        assertTrue(password, password.matches("[A-Z0-9]{16}") && password.matches(".*[A-Z].*") && password.matches(".*[0-9].*"));
        // Any non-empty strength label passes here; the exact grades are checked in the generator
        // rules test.
        assertFalse(text(gen, R.id.tv_pwd_strength).isEmpty());

        gen.findViewById(R.id.iv_pwd_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the generated text as the first item of the primary clip.
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        gen.findViewById(R.id.rl_generate_qr).performClick();
        Activity qr = AppHost.next(gen);
        assertEquals(ScreenPasswordQR.class, qr.getClass());
        // The QR screen must show the password itself as its text and have a drawable set on its
        // QR image view.
        assertEquals(password, text(qr, R.id.tv_pwd_uri));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_pwd_qr)).getDrawable());
        show(qr, "pw_3_qr");

        // Unchecking upper case and numbers leaves no set chosen. Generating then shows the
        // no-password message, and the QR button must start no screen, so next returns null.
        gen.findViewById(R.id.cb_uppercase).performClick();
        gen.findViewById(R.id.cb_number).performClick();
        gen.findViewById(R.id.rl_generate_pwd).performClick();
        assertEquals(gen.getString(R.string.no_password_generated), text(gen, R.id.tv_generate_pwd));
        gen.findViewById(R.id.rl_generate_qr).performClick();
        assertNull(AppHost.next(gen));
    }

    @Test
    public void websiteIsAddedShownEditedAndDeletedWithItsPasswordEncrypted() throws Exception {
        // openTabs hands back a controller rather than a bare activity, so the test can pause and
        // resume the tabs screen.
        ActivityController<ScreenNoteWebsite> tabs = openTabs();
        Activity sites = tabs.get();
        show(sites, "pw_4_websites_empty");

        sites.findViewById(R.id.rl_add_website).performClick();
        Activity create = AppHost.next(sites);
        assertEquals(ScreenWebsite.class, create.getClass());
        // Only the address is filled, with a value that is not a URL. Saving must flag both the
        // empty name and the bad address, and store nothing.
        type(create, R.id.et_website_url, "not a url");
        create.findViewById(R.id.rl_create_website).performClick();
        assertNotNull(((EditText) create.findViewById(R.id.et_website_name)).getError());
        assertNotNull(((EditText) create.findViewById(R.id.et_website_url)).getError());
        show(create, "pw_5_website_errors");
        assertTrue(websites().isEmpty());

        // Two sites are stored so the deletions below can check that the second one moves up to
        // row 0.
        addWebsite(sites, "Example", "ann@example.com", "s3cret!", "www.example.com", "mail");
        addWebsite(sites, "Shop", "ann", "pa55", "shop.example.org", "store");
        // The test relies on this pause and resume to make the tabs screen list the rows saved on
        // the other screen.
        tabs.pause().resume();
        AppHost.idle();
        RecyclerView rv = sites.findViewById(R.id.rv_website);
        assertEquals(2, rv.getAdapter().getItemCount());
        show(sites, "pw_6_websites_listed");
        assertTrue(AppHost.texts(sites).contains("Example"));
        // Each row must show a date text; an empty one fails.
        assertFalse(((TextView) rv.getChildAt(0).findViewById(R.id.tv_websiteDate)).getText().toString().isEmpty());
        ModelWebsite stored = websites().get(0);
        // Read straight from the database, the stored password must not be the plain text.
        assertNotEquals("s3cret!", stored.getPassword());
        // The same password twice is stored as two texts; one stored with the old zero IV still reads.
        assertNotEquals(stored.getPassword(), new NoteWebsiteEncryption(context).txtEncrypt("s3cret!"));
        Cipher zeroIv = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the master key from ManagerWebNoteCache, Base64-decoded and used as a raw AES
        // key. The plain bytes come from the platform default charset.
        zeroIv.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(ManagerWebNoteCache.getMasterKey(context), Base64.DEFAULT), "AES"), new IvParameterSpec(new byte[16]));
        assertEquals("s3cret!", new NoteWebsiteEncryption(context).txtDecrypt(Base64.encodeToString(zeroIv.doFinal("s3cret!".getBytes()), Base64.DEFAULT)));

        // Row 0 is the first site added; its details screen hides the password until the eye icon
        // is clicked.
        rv.getChildAt(0).findViewById(R.id.rl_website).performClick();
        Activity details = AppHost.next(sites);
        details.findViewById(R.id.iv_show_pwd).performClick();
        assertEquals("s3cret!", text(details, R.id.tv_password));
        show(details, "pw_7_website_details");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        details.findViewById(R.id.ll_copy_password).performClick();
        assertEquals("s3cret!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        details.findViewById(R.id.ll_copy_username).performClick();
        assertEquals("ann@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        details.findViewById(R.id.ll_open_pwd).performClick();
        Intent browser = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());

        // The edit form must come up filled with the decrypted password, not the stored cipher
        // text.
        menu(details, R.id.action_edit);
        assertEquals("s3cret!", text(details, R.id.et_web_pwd));
        type(details, R.id.et_web_username, "ann.b@example.com");
        show(details, "pw_8_website_edit");
        details.findViewById(R.id.rl_website_edit).performClick();
        // Saving finishes the details screen. The database then holds the new login, while the
        // password still decrypts to the same plain text.
        assertTrue(details.isFinishing());
        ModelWebsite edited = websites().get(0);
        assertEquals("ann.b@example.com", edited.getLogin());
        assertEquals("s3cret!", new NoteWebsiteEncryption(context).txtDecrypt(edited.getPassword()));

        // Long-press the first row, confirm; then the row that moved up to its place.
        tabs.pause().resume();
        AppHost.idle();
        rv = sites.findViewById(R.id.rv_website);
        // Turned (recreated), the details screen still opens its edit form.
        rv.getChildAt(1).findViewById(R.id.rl_website).performClick();
        // Row 1 is the second site. The intent its click started is rebuilt as a controller, set
        // up, then recreated as on a rotation; the edit menu must still open with that site's
        // password filled in.
        ActivityController<ScreenWebsite> turned = Robolectric.buildActivity(ScreenWebsite.class, Shadows.shadowOf(sites).getNextStartedActivity()).setup().recreate();
        menu(turned.get(), R.id.action_edit);
        assertEquals("pa55", text(turned.get(), R.id.et_web_pwd));
        // Deleting row 0 removes the first site, so the second becomes the first stored entry.
        // Deleting row 0 again empties both the database and the adapter.
        longPressAndConfirm(rv, 0);
        assertEquals("Shop", websites().get(0).getName());
        longPressAndConfirm(rv, 0);
        assertTrue(websites().isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void noteIsAddedOpenedEditedAndDeleted() throws Exception {
        ActivityController<ScreenNoteWebsite> tabs = openTabs();
        Activity notes = tabs.get();
        // The note is saved once without a title to raise the title field's error, then again with
        // a title, which must finish the create screen.
        notes.findViewById(R.id.rl_create_note).performClick();
        Activity create = AppHost.next(notes);
        assertEquals(ScreenNote.class, create.getClass());
        type(create, R.id.edt_note_desc, "milk, eggs");
        create.findViewById(R.id.rl_create_notes).performClick();
        assertEquals(create.getString(R.string.title_error), ((EditText) create.findViewById(R.id.edt_note_title)).getError().toString());
        type(create, R.id.edt_note_title, "Shopping");
        show(create, "pw_9_note_create");
        create.findViewById(R.id.rl_create_notes).performClick();
        assertTrue(create.isFinishing());

        tabs.pause().resume();
        AppHost.idle();
        ((androidx.viewpager.widget.ViewPager) notes.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.idle();
        show(notes, "pw_10_notes_listed");
        RecyclerView rv = notes.findViewById(R.id.rv_noteList);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).findViewById(R.id.ll_notes).performClick();
        Activity details = AppHost.next(notes);
        assertEquals("Shopping", text(details, R.id.tv_notes_title));
        assertEquals("milk, eggs", text(details, R.id.tv_note_desc));
        show(details, "pw_11_note_details");

        // The edit form, as the user finds it: the title field and the note field.
        menu(details, R.id.action_edit);
        // The edit form must show the stored title. Only the text is changed here, so the saved
        // title stays and the text is replaced.
        assertEquals("Shopping", text(details, R.id.edt_note_title));
        type(details, R.id.edt_note_desc, "milk, eggs, bread");
        show(details, "pw_12_note_edit");
        details.findViewById(R.id.rl_edit_note).performClick();
        assertEquals("Shopping", notes().get(0).getTitle());
        assertEquals("milk, eggs, bread", notes().get(0).getText());

        // The row is clicked again to open a new details screen. Its delete menu item must finish
        // that screen and remove the note, with no confirm step in this test.
        rv.getChildAt(0).findViewById(R.id.ll_notes).performClick();
        Activity again = AppHost.next(notes);
        menu(again, R.id.action_delete);
        assertTrue(again.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void generatorKeepsToTheLengthSetsAndCustomCounts() {
        // The fixed seed makes the 50 rounds draw the same characters on every run, so a failing
        // pattern can be repeated.
        Random random = new Random(7);
        for (int i = 0; i < 50; i++) {
            // With only the second and fourth flags set, the test expects lower case plus the
            // listed symbols. The patterns require the whole string within that class, at least
            // one lower-case letter and not lower case alone, so some symbol must appear.
            String p = ScreenCreatePassword.generatePassword(20, false, true, false, true, false, random);
            assertEquals(20, p.length());
            assertTrue(p, p.matches("[a-z!@#$%^&*()\\-_=+\\[\\]{};:,.<>?/~]+") && p.matches(".*[a-z].*") && !p.matches("[a-z]+"));
            // The first, third and fifth flags must yield 36 characters that all differ, so no
            // character repeats under this choice.
            String u = ScreenCreatePassword.generatePassword(36, true, false, true, false, true, random);
            assertEquals(36, u.chars().distinct().count());
            // The counts are per set: the array sums to 10 characters, with the first count read
            // as upper-case letters (3) and the third as digits (5).
            String c = ScreenCreatePassword.generatePassword(new int[]{3, 0, 5, 2}, 0, false, random);
            assertEquals(10, c.length());
            assertEquals(3, c.replaceAll("[^A-Z]", "").length());
            assertEquals(5, c.replaceAll("[^0-9]", "").length());
        }
        // An empty string is expected in three cases: with no set chosen, for 11 characters from
        // the third and fifth flags alone, and for counts that are all zero.
        assertEquals("", ScreenCreatePassword.generatePassword(16, false, false, false, false, false, random));
        assertEquals("", ScreenCreatePassword.generatePassword(11, false, false, true, false, true, random));
        assertEquals("", ScreenCreatePassword.generatePassword(new int[]{0, 0, 0, 0}, 0, false, random));
        // Four characters of two kinds rate Weak; sixteen with upper case, lower case, digits and
        // symbols rate Very strong.
        assertEquals("Weak", ScreenCreatePassword.strength("ab12"));
        assertEquals("Very strong", ScreenCreatePassword.strength("Ab1!Ab1!Ab1!Ab1!"));
    }

    /** Code list → menu → Manage password is shown by the generator test; the others start at ScreenPassword. */
    private ActivityController<ScreenNoteWebsite> openTabs() {
        // Enters at the password hub and catches the intent that Manage password starts. The tabs
        // screen is then built from it, so the caller gets its controller.
        Activity hub = AppHost.start(new Intent(context, ScreenPassword.class));
        hub.findViewById(R.id.ll_manage_pwd).performClick();
        Intent intent = Shadows.shadowOf(hub).getNextStartedActivity();
        ActivityController<ScreenNoteWebsite> tabs = Robolectric.buildActivity(ScreenNoteWebsite.class, intent).setup();
        // Lets the tabs screen's queued work run before the caller reads its lists.
        AppHost.idle();
        return tabs;
    }

    /**
     * Fills all five fields and saves; the create screen must finish, the sign that the input
     * passed validation.
     */
    private void addWebsite(Activity sites, String name, String login, String pwd, String url, String desc) {
        sites.findViewById(R.id.rl_add_website).performClick();
        Activity create = AppHost.next(sites);
        type(create, R.id.et_website_name, name);
        type(create, R.id.et_website_username, login);
        type(create, R.id.et_website_pwd, pwd);
        type(create, R.id.et_website_url, url);
        type(create, R.id.et_website_desc, desc);
        create.findViewById(R.id.rl_create_website).performClick();
        assertTrue(create.isFinishing());
    }

    private static void longPressAndConfirm(RecyclerView rv, int row) {
        // A long click opens a confirm dialog, and its positive button deletes the row.
        rv.getChildAt(row).findViewById(R.id.rl_website).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the deletion a second of idle time to reach the database and the adapter.
        AppHost.idle(1000);
        // An unspecified measure and a fixed 480 by 800 layout make the RecyclerView place its
        // rows again, so getChildAt sees the rows left after the deletion.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
    }

    private List<ModelWebsite> websites() {
        // A fresh database handle on each call reads what is stored, not what the screen shows;
        // try-with-resources closes it once the list is built.
        try (CustomDatabaseClass db = new CustomDatabaseClass(context)) {
            return db.getAll();
        }
    }

    private List<ModelNote> notes() {
        // Same as websites, for the notes.
        try (CustomDatabaseClass db = new CustomDatabaseClass(context)) {
            return db.getAllNotes();
        }
    }

    /** Picks an item of the screen's toolbar menu. */
    private static void menu(Activity activity, int item) {
        // Queued work runs first so the toolbar menu is in place. A hidden item fails the
        // assertion before it is invoked.
        AppHost.idle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        AppHost.idle();
    }

    /**
     * Sets the text directly, without key events, which is enough for screens that read the field
     * when a button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
