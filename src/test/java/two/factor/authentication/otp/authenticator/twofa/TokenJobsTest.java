/*
 * Exercises the code list screen end to end under Robolectric. Each test opens the list and adds
 * tokens through the UI a user would use, either the add form or a faked QR scan result. It then
 * checks both the rows on screen and the tokens read back from the database. The helpers fall into
 * two groups: the user's moves (open, restart, add, scan, long-press sheet, touch, type) and what
 * the user sees (row count, row views, badge colour, stored tokens, clipboard, expected codes).
 * Every list opened by openList is kept in lists so the After method can take it off the
 * application's bus, and waitFor runs the main looper between checks because rows fill in later.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static two.factor.authentication.otp.authenticator.twofa.AppHost.click;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.Databse.TokenProvider;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenTypeEnum;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAddCodes;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenCodesQR;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPurchase;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenSplash;
import two.factor.authentication.otp.authenticator.twofa.utils.MalformedTokenException;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

/** The jobs of the code list, each started from fragments.ScreenCodeGenerate as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class TokenJobsTest {
    /**
     * The secret shared by the TOTP tests. rfc6238NowFor derives the expected code from it, so no
     * test fixes a code for it.
     */
    static final String SECRET = "JBFHX9CSUMMI2IFV";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every activity opened by openList, so leaveBus can unregister each one after the test.
     * restart removes the one it unregisters itself.
     */
    final List<Activity> lists = new ArrayList<>();

    @After
    public void leaveBus() {
        for (Activity a : lists) {
            try {
                // An IllegalArgumentException from unregister is swallowed so cleanup goes on with
                // the remaining activities.
                MainApplication.getBus().unregister(a);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Test
    public void addByHandWithIconShowsRfc6238Code() throws Exception {
        Activity list = openList();
        Activity add = openAddForm(list);
        // A missing name, then a short secret, show the field's error and save nothing.
        click(add, R.id.rl_done);
        assertNotNull(((EditText) add.findViewById(R.id.et_website_name)).getError());
        type(add, R.id.et_website_name, "My Bank");
        type(add, R.id.edt_secretKey, "JBSWY3");
        // The name is now filled in but the six-character secret is refused, so the error moves to
        // the secret field.
        click(add, R.id.rl_done);
        assertNotNull(((EditText) add.findViewById(R.id.edt_secretKey)).getError());
        assertEquals(0, stored().size());

        type(add, R.id.edt_userName, "alice@mail.com");
        type(add, R.id.edt_secretKey, SECRET);
        click(add, R.id.relIcon);
        // The icon picker is a DialogFragment found by its tag. Its view holds the icon list and
        // the search box.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("IconImage");
        RecyclerView icons = picker.requireView().findViewById(R.id.rv_image_icon);
        // Every logo_ drawable is listed (loaded in batches) before the search narrows the list.
        long logos = java.util.Arrays.stream(R.drawable.class.getFields()).filter(f -> f.getName().startsWith("logo_")).count();
        // The expected count is the number of logo_ fields found in R.drawable by reflection, so
        // the test follows whatever drawables exist.
        waitFor(() -> icons.getAdapter().getItemCount() == logos);
        int all = icons.getAdapter().getItemCount();
        ((EditText) picker.requireView().findViewById(R.id.search_text)).setText("google");
        // The filter gets 300 ms of looper time. Only a smaller count than the full list is
        // asserted, not an exact match.
        AppHost.idle(300);
        assertTrue(icons.getAdapter().getItemCount() < all);
        AppHost.screenshot(picker.getDialog().getWindow().getDecorView(), "tokens_1_icon_search");
        // The first icon left after the search is picked. The stored icon name is later checked to
        // start with logo_ and contain google.
        icons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_all).performClick();
        AppHost.idle(300);
        AppHost.screenshot(add, "tokens_1_add_form");
        click(add, R.id.rl_done);
        // A finishing add form means the save passed validation.
        assertTrue(add.isFinishing());

        waitFor(() -> rows(list) == 1);
        Token t = stored().get(0);
        assertTrue(t.getStrIcon().startsWith("logo_") && t.getStrIcon().contains("google"));
        View row = row(list, 0);
        assertEquals("My Bank", text(row, R.id.tv_issuerTxt));
        assertEquals("alice@mail.com", text(row, R.id.tv_userTxt));
        assertNotNull(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
        // The expected code is recomputed on each poll for the current 30 s step, so the wait
        // still passes if a step boundary falls during it.
        waitFor(() -> rfc6238NowFor(SECRET).equals(text(row(list, 0), R.id.tv_tokenCode)));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_timer).getVisibility());
        AppHost.screenshot(list, "tokens_1_list");

        // A HOTP by hand keeps the preset counter 0: the 30 s minimum is the TOTP interval's.
        Activity hotp = openAddForm(list);
        ((Spinner) hotp.findViewById(R.id.spn_tokenType)).setSelection(1);
        AppHost.idle(300);
        assertEquals("0", ((EditText) hotp.findViewById(R.id.edt_tokenRefreshTime)).getText().toString());
        type(hotp, R.id.et_website_name, "Svc");
        type(hotp, R.id.edt_secretKey, TokenTest.SEED20);
        click(hotp, R.id.rl_done);
        assertTrue(hotp.isFinishing());
        waitFor(() -> rows(list) == 2);
        // The second row is the HOTP added by hand. With counter 0 its code is fixed rather than
        // time-based.
        assertEquals("755224", text(row(list, 1), R.id.tv_tokenCode));
        AppHost.screenshot(list, "tokens_1_list_hotp");
    }

    @Test
    public void hotpRefreshAdvancesCounterAcrossRestart() throws Exception {
        Activity list = openList();
        // Scanned with counter=0, the HOTP shows the code for counter 0 at once.
        scan(list, "otpauth://hotp/Svc:bob?secret=" + TokenTest.SEED20 + "&counter=0");
        assertEquals("755224", text(row(list, 0), R.id.tv_tokenCode));
        // Refresh advances the counter by one, so the row switches to counter 1's code.
        row(list, 0).findViewById(R.id.img_token_refresh).performClick();
        assertEquals("287082", text(row(list, 0), R.id.tv_tokenCode));
        // The reopened list has new views, so counter 1's code can only come from the stored
        // token.
        Activity again = restart(list);
        waitFor(() -> rows(again) == 1);
        assertEquals("287082", text(row(again, 0), R.id.tv_tokenCode));
    }

    @Test
    public void showQrCopyAndShareGiveTheTokenUri() throws Exception {
        Activity list = openList();
        // The URI sets sha256 and a 60 s period, so the round trip through the QR screen carries
        // fields other than the defaults.
        scan(list, "otpauth://totp/Bank:carol?secret=" + SECRET + "&issuer=Bank&algorithm=sha256&period=60");
        sheet(list, 0, R.id.btm_show_qr);
        Activity qr = AppHost.next(list);
        assertTrue(qr instanceof ScreenCodesQR);
        String uri = ((TextView) qr.findViewById(R.id.tv_barcode_uri)).getText().toString();
        // The URI shown on the QR screen must parse into a Token equal to the stored one, under
        // Token's own equality.
        assertEquals(stored().get(0), new Token(uri));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        AppHost.screenshot(qr, "tokens_3_qr");
        click(qr, R.id.rl_copy_barcode);
        assertEquals(uri, clipboard());
        click(qr, R.id.rl_share_barcode);
        // Share starts a chooser. The actual send intent is inside it under EXTRA_INTENT, and its
        // EXTRA_TEXT must be the same URI.
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editNameReplacesTheSameRowAndKeepsItsCode() throws Exception {
        Activity list = openList();
        String secret = "N5RRN0TZSBLFSXBEKAEA7MSZCR4ZF";
        scan(list, "otpauth://totp/Orbit:lena?secret=" + secret + "&issuer=Orbit&algorithm=SHA512&digits=8&period=60");
        scan(list, "otpauth://hotp/Svc:bob?secret=" + TokenTest.SEED20 + "&counter=5");
        // The first row's database id is kept to prove the edit updates that record instead of
        // adding a new one.
        long id = stored().get(0).getDatabaseId();
        edit(list, 0, "Orbit Two", null);
        waitFor(() -> "Orbit Two".equals(text(row(list, 0), R.id.tv_issuerTxt)));
        List<Token> tokens = stored();
        assertEquals(2, tokens.size());
        Token t = tokens.get(0);
        assertEquals(id, t.getDatabaseId());
        assertEquals(TokenTypeEnum.TOTP, t.getType());
        assertEquals("SHA512", t.getAlgorithm());
        assertEquals(60, t.getIntervalSec());
        assertEquals(8, t.getDigits());
        assertEquals(secret, t.getSecret());
        // The TOTP code is recomputed as a HOTP code whose counter is the current 60 s step, with
        // the same algorithm and 8 digits. For example, at 150000 ms since the epoch the counter
        // is 2.
        waitFor(() -> text(row(list, 0), R.id.tv_tokenCode).equals(code("otpauth://hotp/x?secret=" + secret
                + "&algorithm=sha512&digits=8&counter=" + System.currentTimeMillis() / 60000)));

        // A HOTP's field is its counter, and the edit keeps it: RFC 4226's code for counter 5.
        edit(list, 1, "Svc Two", null);
        waitFor(() -> "Svc Two".equals(text(row(list, 1), R.id.tv_issuerTxt)));
        assertEquals("254676", text(row(list, 1), R.id.tv_tokenCode));

        // Only the counter changes: the same row takes it and shows RFC 4226's code for counter 9.
        edit(list, 1, "Svc Two", "9");
        waitFor(() -> "520489".equals(text(row(list, 1), R.id.tv_tokenCode)));
        AppHost.screenshot(list, "tokens_4_counter_edited");
        assertEquals(2, stored().size());
        // The stored counter itself became 9, and the edits added no token.
        assertEquals(9, stored().get(1).getCounter());
        // Each issuer's initials badge is drawn in the colours its name picks.
        assertNotEquals(badge(row(list, 0)), badge(row(list, 1)));
    }

    /** Long press → Edit, checks the form's Counter/Interval field, gives the name (and counter) and saves. */
    void edit(Activity list, int position, String name, String counter) throws Exception {
        // The token is read before the edit so the form's prefilled field can be compared with it.
        Token before = stored().get(position);
        sheet(list, position, R.id.btm_edit);
        Activity edit = AppHost.next(list);
        assertTrue(edit instanceof ScreenAddCodes);
        AppHost.idle(300);
        boolean hotp = before.getType() == TokenTypeEnum.HOTP;
        // The refresh field's label and value follow the type: a HOTP shows Counter and its
        // counter, and a TOTP shows Interval and its period in seconds.
        assertEquals(edit.getString(hotp ? R.string.counter : R.string.interval), text(edit.getWindow().getDecorView(), R.id.tv_tokenRefresh));
        assertEquals(String.valueOf(hotp ? before.getCounter() : before.getIntervalSec()),
                text(edit.getWindow().getDecorView(), R.id.edt_tokenRefreshTime));
        type(edit, R.id.et_website_name, name);
        // A null counter leaves the prefilled value untouched.
        if (counter != null) type(edit, R.id.edt_tokenRefreshTime, counter);
        AppHost.screenshot(edit, "tokens_4_edit_" + before.getType().name().toLowerCase());
        click(edit, R.id.rl_done);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        Activity list = openList();
        scan(list, "otpauth://hotp/Svc:bob?secret=" + TokenTest.SEED20 + "&counter=0");
        scan(list, "otpauth://totp/Bank:fay?secret=" + SECRET);
        sheet(list, 0, R.id.btm_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.screenshot(confirm.getWindow().getDecorView(), "tokens_5_delete");
        // No closes the confirmation. The 500 ms of looper time would let a delete, had one run,
        // show up in the row count.
        confirm.findViewById(R.id.linNo).performClick();
        AppHost.idle(500);
        assertEquals(2, rows(list));
        sheet(list, 0, R.id.btm_delete);
        // Yes on row 0 deletes the HOTP, which was scanned first.
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        waitFor(() -> rows(list) == 1);
        // The HOTP's row, rebound to the TOTP, shows its countdown again.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_timer).getVisibility());
        AppHost.screenshot(list, "tokens_5_totp_in_hotp_row");
        sheet(list, 0, R.id.btm_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        // The last delete empties both the adapter and the table, and the empty-state layout comes
        // back.
        waitFor(() -> rows(list) == 0);
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_token).getVisibility());
    }

    @Test
    public void copyIconCopiesTheCurrentCode() throws Exception {
        Activity list = openList();
        scan(list, "otpauth://totp/Bank:gil?secret=" + SECRET);
        row(list, 0).findViewById(R.id.img_token_copy).performClick();
        // The clipboard must hold the code of the current 30 s step.
        assertEquals(rfc6238NowFor(SECRET), clipboard());
    }

    @Test
    public void searchFiltersOnLabelAndBothIssuers() throws Exception {
        Activity list = openList();
        // Each token has three texts to search by: the label, the issuer prefix in the path, and
        // the issuer parameter.
        scan(list, "otpauth://totp/Alpha:carol?secret=" + SECRET + "&issuer=Beta");
        scan(list, "otpauth://totp/Delta:frank?secret=" + SECRET + "&issuer=Echo");
        SearchView search = list.findViewById(R.id.search_view);
        // Each case pairs a lowercase prefix with the only label it should leave, so matching must
        // ignore case. alp and bet hit the first token's two issuers, ech hits the second's
        // parameter issuer, and fra hits its label.
        String[][] cases = {{"alp", "carol"}, {"ech", "frank"}, {"fra", "frank"}, {"bet", "carol"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            waitFor(() -> rows(list) == 1 && c[1].equals(text(row(list, 0), R.id.tv_userTxt)));
        }
        search.setQuery("", false);
        // An empty query restores both rows.
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void dragReordersAcrossRestartAndSwipeHides() throws Exception {
        Activity list = openList();
        scan(list, "otpauth://totp/A:first?secret=" + SECRET);
        scan(list, "otpauth://totp/B:second?secret=" + SECRET);
        scan(list, "otpauth://totp/C:third?secret=" + SECRET);
        RecyclerView rv = list.findViewById(R.id.rv_token_item);
        View first = row(list, 0);
        // The touch point is the first row's centre in the RecyclerView's coordinates.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        touch(rv, t0, MotionEvent.ACTION_DOWN, x, y);
        // The down event is held for 1 s of looper time so a long-press drag can start. Any dialog
        // the long press opened is then dismissed while the finger stays down.
        AppHost.idle(1000);
        dismissDialogs();
        // The row moves down in 10 px steps to one and a half row heights, past the second row's
        // middle. For example, a 100 px row moves 150 px in 15 moves.
        for (int dy = 10; dy <= first.getHeight() * 3 / 2; dy += 10) {
            touch(rv, t0, MotionEvent.ACTION_MOVE, x, y + dy);
            AppHost.idle(50);
        }
        touch(rv, t0, MotionEvent.ACTION_UP, x, y + first.getHeight() * 3 / 2);
        // The drop stores the new order, with second first in the order stored() reads back.
        waitFor(() -> "second".equals(stored().get(0).getLabel()));
        assertEquals("first", stored().get(1).getLabel());
        Activity again = restart(list);
        waitFor(() -> rows(again) == 3 && "second".equals(text(row(again, 0), R.id.tv_userTxt)));
        assertEquals("first", text(row(again, 1), R.id.tv_userTxt));

        // Swipe the third row sideways: it is hidden, not deleted.
        RecyclerView rv2 = again.findViewById(R.id.rv_token_item);
        View third = row(again, 2);
        float sy = third.getTop() + third.getHeight() / 2f;
        long t1 = SystemClock.uptimeMillis();
        // The swipe starts 20 px from the left edge and moves right in 20 px steps until it passes
        // the list's full width.
        touch(rv2, t1, MotionEvent.ACTION_DOWN, 20, sy);
        for (int dx = 20; dx <= rv2.getWidth(); dx += 20) {
            touch(rv2, t1, MotionEvent.ACTION_MOVE, 20 + dx, sy);
            AppHost.idle(16);
        }
        touch(rv2, t1, MotionEvent.ACTION_UP, rv2.getWidth(), sy);
        waitFor(() -> rows(again) == 2);
        // The row leaves the list, but the table still holds three tokens, one of them hidden.
        assertEquals(3, stored().size());
        assertTrue(stored().stream().anyMatch(tk -> tk.isHidden() && "third".equals(tk.getLabel())));
    }

    @Test
    public void duplicateIsRefused() throws Exception {
        Activity list = openList();
        String uri = "otpauth://totp/Bank:hal?secret=" + SECRET + "&issuer=Bank";
        scan(list, uri);
        scan(list, uri);
        assertEquals(ctx.getString(R.string.toast_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        assertEquals(1, rows(list));
    }

    @Test
    public void duplicateOfAShownRowScrollsToItsPlaceInTheShownOrder() throws Exception {
        Activity list = openList();
        // Twelve rows as a drag leaves them (sortOrder the reverse of the table's order), one swiped hidden.
        for (int i = 0; i < 12; i++) {
            // Tokens are written straight through the content provider with Cupboard, bypassing
            // the scan path.
            Token t = new Token("otpauth://totp/I" + i + ":u" + i + "?secret=" + SECRET);
            // Sort order 11 - i gives I0 order 11 and I11 order 0, the reverse of insertion. Only
            // I11 is hidden.
            t.setSortOrder(11 - i);
            t.setHidden(i == 11);
            CupboardFactory.cupboard().withContext(ctx).put(TokenProvider.GENERATE_TOKEN_URI, t);
        }
        // Only the eleven shown tokens become rows.
        waitFor(() -> rows(list) == 11);
        scan(list, "otpauth://totp/I11:u11?secret=" + SECRET); // shows the hidden rows too
        waitFor(() -> rows(list) == 12);
        RecyclerView rv = list.findViewById(R.id.rv_token_item);
        // Position 10 has no view holder yet because it is off screen at the configured size.
        assertNull(rv.findViewHolderForAdapterPosition(10));
        // Scanning I1 again is a duplicate, and the list scrolls to it. Shown by ascending sort
        // order, I11 comes first at position 0 and I1 (order 10) sits at position 10.
        scan(list, "otpauth://totp/I1:u1?secret=" + SECRET);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        assertEquals("u1", text(row(list, 10), R.id.tv_userTxt));
    }

    @Test
    public void deniedPermissionOpensNeitherScannerNorGallery() throws Exception {
        Activity list = openList();
        click(list, R.id.fb_add);
        click(list, R.id.tv_scanQR);
        click(list, R.id.tv_gallery);
        // Both results are denials, delivered by hand as the system would after its dialogs.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        list.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle(300);
        // Only the two permission requests went out: no screen of the app was started.
        for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null; )
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
    }

    @Test
    public void resumedListRunsOneTimerEachAndAClosedOneNone() throws Exception {
        // Built with a controller instead of openList so the test can pause, resume and destroy
        // the list itself. It is not added to lists.
        ActivityController<ScreenCodeGenerate> c = Robolectric.buildActivity(ScreenCodeGenerate.class).setup();
        Activity list = c.get();
        dismissDialogs();
        scan(list, "otpauth://totp/Bank:ivy?secret=" + SECRET);
        // Three pause/resume cycles come before counting, so the count reflects the timers running
        // after repeated resumes.
        for (int i = 0; i < 3; i++) {
            c.pause().resume();
            waitFor(() -> rows(list) == 1);
        }
        // A one-element array lets the anonymous TextWatcher add to a count the test can read.
        int[] ticks = {0};
        ((TextView) row(list, 0).findViewById(R.id.tv_tokenCode)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int n) {}
            public void onTextChanged(CharSequence s, int a, int b, int n) {}
            public void afterTextChanged(Editable e) { ticks[0]++; }
        });
        AppHost.idle(1000);
        // Each change of the code text counts as one tick, and the test fails above 12 in one
        // second of looper time.
        assertTrue("refreshes in 1 s: " + ticks[0], ticks[0] <= 12);

        // The splash ad's close opens the purchase offer on the shown list only.
        c.pause();
        // AdsClose is a static flag on ScreenSplash. Set while the list is paused, it starts
        // nothing.
        ScreenSplash.AdsClose = true;
        AppHost.idle(2000);
        assertNull(shadowOf(list).getNextStartedActivity());
        c.resume();
        AppHost.idle(1500);
        // Once resumed, the list acts on the flag and starts the purchase screen.
        assertEquals(ScreenPurchase.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
        ScreenSplash.AdsClose = true;
        AppHost.idle(2000);
        // The flag is reset so later tests do not start with it set. A destroyed list must start
        // nothing even while it was set.
        ScreenSplash.AdsClose = false;
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // ---- the user's moves ----

    Activity openList() throws Exception {
        // Any dialog shown at start is dismissed before waiting for the adapter.
        Activity a = AppHost.start(new Intent(ctx, ScreenCodeGenerate.class));
        lists.add(a);
        dismissDialogs();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_token_item)).getAdapter() != null);
        return a;
    }

    /** The activity is gone (off the bus, as in onDestroy) and the list is opened afresh. */
    Activity restart(Activity old) throws Exception {
        // Unregistering mirrors onDestroy without running it. Removing the old activity from lists
        // keeps leaveBus from unregistering it a second time.
        MainApplication.getBus().unregister(old);
        lists.remove(old);
        return openList();
    }

    Activity openAddForm(Activity list) {
        click(list, R.id.fb_add);
        click(list, R.id.tv_addManually);
        Activity add = AppHost.next(list);
        assertTrue(add instanceof ScreenAddCodes);
        return add;
    }

    /** "+" -> Scan QR; the scanner hands back the URI it read. */
    void scan(Activity list, String uri) throws Exception {
        // The count before the scan lets the wait end on either outcome: a new token, or a toast
        // such as the duplicate warning.
        int before = stored().size();
        // The camera permission is granted up front so Scan QR starts the scanner instead of
        // asking.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.CAMERA);
        click(list, R.id.fb_add);
        click(list, R.id.tv_scanQR);
        Intent scanner = shadowOf(list).getNextStartedActivity();
        // The scanner activity never runs. Its result is faked, carrying the URI under the ExtraQr
        // extra.
        shadowOf(list).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("ExtraQr", uri));
        AppHost.idle(300);
        waitFor(() -> stored().size() > before || ShadowToast.getTextOfLatestToast() != null);
        // The rows must then equal the stored tokens that are not hidden.
        waitFor(() -> rows(list) == stored().stream().filter(t -> !t.isHidden()).count());
    }

    void sheet(Activity list, int position, int item) {
        // A long click on the row's main layout opens the action sheet, and the item is clicked in
        // the latest dialog.
        row(list, position).findViewById(R.id.rel_main).performLongClick();
        AppHost.idle(300);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        AppHost.idle(300);
    }

    static void touch(View v, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time, and the event time is now. The event is
        // recycled after dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void dismissDialogs() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        AppHost.idle(100);
    }

    // ---- what the user sees ----

    static int rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rv_token_item);
        // -1 marks a list whose adapter is not set yet, so a wait for 0 rows cannot pass early.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_token_item);
        // Idling first lets a pending layout bind the row. A position with no view holder throws a
        // NullPointerException, which waitFor treats as not yet.
        AppHost.idle(50);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The initials badge's colour, as drawn. */
    static int badge(View row) {
        View v = row.findViewById(R.id.tv_userName);
        // The view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // A pixel near the top-left corner stands for the badge's colour.
        return b.getPixel(2, 2);
    }

    List<Token> stored() {
        // A fresh database helper per call, closed in finally, reads the table as it is now,
        // independent of the screen.
        CustomDatabaseClass db = new CustomDatabaseClass(ctx);
        try {
            return db.receiveAllTokensFromDb();
        } finally {
            db.close();
        }
    }

    String clipboard() {
        // The text of the primary clip's first item. An empty clipboard has no clip, which ends in
        // a NullPointerException.
        return ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** The RFC 6238 code of now: the RFC 4226 code of the current 30 s step. */
    static String rfc6238NowFor(String secret) {
        // The counter is whole 30 s steps since the epoch; for example, 95000 ms gives counter 3.
        // Digits and algorithm are Token's defaults, since the URI sets neither.
        return code("otpauth://hotp/x?secret=" + secret + "&counter=" + System.currentTimeMillis() / 30000);
    }

    static String code(String uri) {
        try {
            // Token parses the URI and computes its code. A bad URI is rethrown unchecked so
            // lambdas can call this helper.
            return new Token(uri).getCode();
        } catch (MalformedTokenException e) {
            throw new IllegalStateException(e);
        }
    }

    static void nap(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets loader threads work) until the condition holds, at most 15 s. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 150 rounds, each of 50 ms of looper time plus a 50 ms sleep for other threads.
        for (int i = 0; i < 150; i++) {
            AppHost.idle(50);
            try {
                // A RuntimeException from the condition counts as not yet.
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
            }
            nap(50);
        }
        // The last check after the loop is not guarded, so a remaining exception or false result
        // fails the test.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
