/*
 * Robolectric tests that drive the settings, guide, FAQ, purchase, exit, rating and update screens
 * by clicking the views a user would click. Each test follows the intents those clicks start into
 * new activities built through ActivityController. Every controller is recorded in open. idle()
 * destroys those that have finished, and closeScreens() destroys the rest, newest first. Shared
 * state is reset before each test: the PrefUtils singleton, AppCompat's delegate set, the bus's
 * handler map and a static export flag. Night mode and the default locale are restored after it.
 * Network-bound screens are polled with waitFor, which advances looper time and real time together
 * for at most 100 rounds.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;
import com.hendraanggrian.recyclerview.widget.ExpandableItem;
import com.squareup.otto.Bus;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import example.appserver.AppServer;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenAppGuide;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenBarcodeScan;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenExit;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenMenu;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenPurchase;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenSplash;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;
import two.factor.authentication.otp.authenticator.twofa.utils.ReviewRateStarDialog;

/**
 * Settings, guides, FAQ, purchase, exit, rating and update prompt, each started as its user starts
 * it (the menu from the code list's iv_setting). The app's server is the replacement in stubs/,
 * reached by the JVM's HTTP proxy settings. Screens are drawn to target/screens/settings_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to back-date saved
     * timestamps. For example, 3 * DAY places a launch three days in the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Shared by every test in the class; it is started once in startServer and stopped once in
     * stopServer.
     */
    private static AppServer server;
    /**
     * JUnit builds a new instance for each test, so these fields are initialised again per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store deep link that the rate, exit, rating and update paths are all expected to start.
     * It is built from the running package name, so it matches whatever id the app has.
     */
    private final String store = "market://details?id=" + app.getPackageName();
    /**
     * Every controller built in a test, in start order, so idle() and closeScreens() can move
     * finished or leftover activities through to destroy.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * Holds the default locale read in freshProcess, because the language test changes it for the
     * whole JVM.
     */
    private Locale locale;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port the server reports is the one the proxy properties point at.
        server = AppServer.start(0);
        // These standard Java networking properties make plain-http requests go through the local
        // server instead of the real network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        // The properties are cleared before the server stops, so later classes in the same JVM do
        // not route requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /**
     * Each test starts as a fresh process would. Robolectric keeps statics between tests, and the
     * activities of earlier tests were never destroyed: they would stay on the app's bus and be
     * recreated by a night-mode change.
     */
    @Before
    public void freshProcess() throws Exception {
        // Nulling the singleton field makes getInstance build a new PrefUtils. init then binds it
        // to this test's application, so no preference survives from an earlier test. Resetting
        // has to come before init.
        field(PrefUtils.class, "mInstance").set(null, null);
        PrefUtils.getInstance().init(app);
        ((Collection<?>) field(AppCompatDelegate.class, "sActivityDelegates").get(null)).clear();
        ((Map<?, ?>) field(Bus.class, "handlersByType").get(MainApplication.getBus())).clear();
        // A static flag; if another test left it true, it would carry into this one.
        ScreenBarcodeScan.isGoogleExport = false;
        // the platform starts the manifest's providers with the process; Robolectric only on first use
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Read after the resets so that closeScreens can put back whatever default the JVM had.
        locale = Locale.getDefault();
    }

    /**
     * getDeclaredField looks only at fields declared on owner itself, not inherited ones, and
     * throws NoSuchFieldException if the name does not exist. setAccessible is what allows private
     * statics to be read and written.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void closeScreens() {
        // Walks from the newest controller to the oldest, as a back stack unwinds. Controllers
        // that idle() already destroyed are skipped, so each one is taken through pause, stop and
        // destroy only once.
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) open.get(i).pause().stop().destroy();
        }
        // The default night mode is static and outlives the test. The dark-theme test can leave it
        // at YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Undoes the language test's change, so later tests keep the locale they started with.
        Locale.setDefault(locale);
    }

    @Test
    public void languageRestartsTheScreensInThatLocaleAndIsKept() throws Exception {
        // The screen reached from the code list's settings icon.
        Activity menu = menu();
        Activity language = click(menu, R.id.rl_language);
        // Row 1 is the second language in the list.
        row(language, R.id.rv_language, 1).performClick(); // française (French)
        // Backing out of the language screen is what makes the app restart its screens; idle()
        // then runs that restart and destroys the old ones.
        language.onBackPressed();
        idle();

        // assertNotSame proves the menu is a new instance, not the one that was open before.
        Activity restarted = ScreenMenu.getInstance();
        assertNotSame(menu, restarted);
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Reopening the language screen shows whether the choice was saved: the check mark is on
        // row 1 and not on row 0.
        Activity again = click(restarted, R.id.rl_language);
        assertEquals(View.VISIBLE, row(again, R.id.rv_language, 1).findViewById(R.id.iv_selectLang).getVisibility());
        assertEquals(View.INVISIBLE, row(again, R.id.rv_language, 0).findViewById(R.id.iv_selectLang).getVisibility());
        AppHost.show(again, "settings_1_language");
    }

    @Test
    public void darkThemeSwitchesNightModeAndIsKept() throws Exception {
        // Each switch change restarts the menu. restartedMenu waits for that restart and returns
        // the new instance.
        Activity menu = menu();
        menu.findViewById(R.id.switch_dark_theme).performClick();
        Activity night = restartedMenu(menu);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits and drops the UI-type
        // bits, so the comparison holds on any device type.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(isChecked(night, R.id.switch_dark_theme));
        AppHost.show(night, "settings_2_dark_menu");

        // Switching back off is expected to restart the menu again and return to day mode with the
        // switch unchecked.
        night.findViewById(R.id.switch_dark_theme).performClick();
        Activity day = restartedMenu(night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, day.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertFalse(isChecked(day, R.id.switch_dark_theme));
    }

    @Test
    public void allowScreenshotsClearsAndRestoresFlagSecureOnTheCodeList() throws Exception {
        // The code list opens with FLAG_SECURE set while screenshots are not allowed.
        Activity list = codeList();
        assertTrue(secure(list));
        Activity menu = click(list, R.id.iv_setting);
        menu.findViewById(R.id.switch_allow_ss).performClick();
        // The menu's own window loses the flag as soon as the switch changes, before any restart.
        assertFalse(secure(menu));
        menu.onBackPressed(); // the menu restarts the code list
        idle();
        // The restarted code list is a new instance and reads the setting when it is created.
        Activity open = ScreenCodeGenerate.getInstance();
        assertNotSame(list, open);
        assertFalse(secure(open));

        // The second round turns the switch back and checks that the flag returns on both the menu
        // and the new code list.
        Activity menu2 = click(open, R.id.iv_setting);
        menu2.findViewById(R.id.switch_allow_ss).performClick();
        assertTrue(secure(menu2));
        menu2.onBackPressed();
        idle();
        assertTrue(secure(ScreenCodeGenerate.getInstance()));
    }

    @Test
    public void menuLinksStartTheirIntentsAndPrivacyOptionsShowsTheConsentForm() throws Exception {
        Activity menu = menu();
        menu.findViewById(R.id.rl_share_with_friend).performClick();
        // Sharing goes through a chooser, so the SEND intent with the text is nested in
        // EXTRA_INTENT rather than being the started intent itself.
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        // link() clicks the row and returns the data address of the intent it starts, so each row
        // is paired with exactly one recorded intent.
        assertEquals(AdvConstant.MORE_APP_LINK, link(menu, R.id.rl_more_apps));
        assertEquals(app.getString(R.string.privacy_url), link(menu, R.id.rl_privacy));
        assertEquals(store, link(menu, R.id.rl_rate_us));

        // The privacy-options row is expected to be visible in this setup before it is clicked.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_privacy_setting).getVisibility());
        menu.findViewById(R.id.rl_privacy_setting).performClick();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        show(consent, "settings_4_privacy_options");
        // Confirming the consent form relaunches the app at the splash screen and finishes the
        // menu.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent splash = started();
        assertEquals(ScreenSplash.class.getName(), splash.getComponent().getClassName());
        // The app starts afresh: no screen stays under the splash.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps only the two flags under test, so other flags on the intent do not affect
        // the result. Both flags must be set.
        assertEquals(fresh, splash.getFlags() & fresh);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void guideListsServicesFromTheServerFiltersAndShowsTheirSteps() throws Exception {
        // The service list loads from the server, so its count and logos are polled rather than
        // read at once.
        Activity guide = click(menu(), R.id.rl_2fa_guide);
        RecyclerView services = guide.findViewById(R.id.rv_socialList);
        waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 6);
        waitFor(() -> ((ImageView) row(guide, R.id.rv_socialList, 0).findViewById(R.id.iv_logo)).getDrawable() != null);
        AppHost.show(guide, "settings_5_guide_services");

        ((EditText) guide.findViewById(R.id.edt_search)).setText("HUB");
        assertEquals(1, services.getAdapter().getItemCount());
        View github = row(guide, R.id.rv_socialList, 0);
        assertEquals("GitHub", ((TextView) github.findViewById(R.id.tv_heading)).getText().toString());
        github.findViewById(R.id.ll_main).performClick();
        // Clicking a service starts the step screen, which fetches that service's steps. There are
        // three of them in the server's answer.
        Activity steps = next(guide);
        assertEquals(ScreenAppGuide.class, steps.getClass());
        RecyclerView list = steps.findViewById(R.id.expand_recycle);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("GitHub", ((TextView) steps.findViewById(R.id.tv_toolbar)).getText().toString());

        // Child 1 of an expandable row is its body. Clicking ll_main switches the body between
        // VISIBLE and GONE.
        ExpandableItem first = (ExpandableItem) row(steps, R.id.expand_recycle, 0);
        first.findViewById(R.id.ll_main).performClick();
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
        ImageView image = first.findViewById(R.id.iv_guide);
        waitFor(() -> image.getDrawable() != null);
        AppHost.idle(300); // Picasso's fade-in
        AppHost.show(steps, "settings_5_guide_step_open");
        // Clicking a step image opens a zoom dialog containing a photoView, and imgClose dismisses
        // it.
        image.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.photoView) != null);
        show(zoom, "settings_5_guide_image");
        zoom.findViewById(R.id.imgClose).performClick();
        assertFalse(zoom.isShowing());
        // A second click on the same header collapses the row again.
        first.findViewById(R.id.ll_main).performClick();
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
    }

    @Test
    public void guideScreensSaySoWhenThereIsNoConnection() throws Exception {
        Activity menu = menu();
        Activity guide = click(menu, R.id.rl_2fa_guide);
        RecyclerView services = guide.findViewById(R.id.rv_socialList);
        waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 6);
        // The service list loaded while the network was still up. The network is dropped only
        // afterwards, to test the step screen on its own.
        View google = row(guide, R.id.rv_socialList, 0);

        // With no active network info, the screens' connectivity check sees no connection.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        google.findViewById(R.id.ll_main).performClick();
        Activity steps = next(guide);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The step screen still opens, but it shows the toast and never sets an adapter.
        assertNull(((RecyclerView) steps.findViewById(R.id.expand_recycle)).getAdapter());

        // Clearing recorded toasts ensures the next assertion can only pass on a toast raised by
        // reopening the guide.
        ShadowToast.reset();
        // The menu is still open under the first guide, so it can start the guide a second time.
        Activity offlineGuide = click(menu, R.id.rl_2fa_guide);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) offlineGuide.findViewById(R.id.rv_socialList)).getAdapter());
    }

    @Test
    public void eachQuestionOpensItsAnswerAndContactUsStartsAnEmail() throws Exception {
        Activity qa = click(menu(), R.id.rl_how_to_use);
        // The three arrays run in parallel: row i opens an answer screen where only panel i is
        // VISIBLE and question i appears. For example, i = 2 clicks rl_many_acc_add and expects
        // ll_qa3 visible, the other five GONE, and faq_que3 among the texts.
        int[] rows = {R.id.rl_wp_app, R.id.rl_add_acc, R.id.rl_many_acc_add, R.id.rl_two_fa, R.id.rl_benefits_acc, R.id.rl_enable_acc};
        int[] panels = {R.id.ll_qa1, R.id.ll_qa2, R.id.ll_qa3, R.id.ll_qa4, R.id.ll_qa5, R.id.ll_qa6};
        int[] questions = {R.string.faq_que1, R.string.faq_que2, R.string.faq_que3, R.string.faq_que4, R.string.faq_que5, R.string.faq_que6};
        // After the loop this holds the sixth answer screen, which is the one drawn.
        Activity details = null;
        for (int i = 0; i < rows.length; i++) {
            details = click(qa, rows[i]);
            for (int p = 0; p < panels.length; p++) {
                assertEquals(p == i ? View.VISIBLE : View.GONE, details.findViewById(panels[p]).getVisibility());
            }
            assertTrue(AppHost.texts(details).contains(app.getString(questions[i])));
        }
        AppHost.show(details, "settings_6_faq_answer");

        qa.findViewById(R.id.tv_contact_us).performClick();
        // The mail intent also comes wrapped in a chooser, so the SEND intent is unwrapped from
        // EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void purchaseShowsThePlansAndAnswersThatNothingWasBought() throws Exception {
        Activity purchase = click(codeList(), R.id.btn_pro);
        assertEquals(ScreenPurchase.class, purchase.getClass());
        // Gives the purchase screen a second of main-looper time before it is drawn.
        AppHost.idle(1000);
        AppHost.show(purchase, "settings_7_purchase");

        // Without a working billing connection, starting a plan only shows a toast. Restore shows
        // a different failure text for each plan, subscription first and then lifetime after the
        // radio button is chosen.
        purchase.findViewById(R.id.tv_startPlan).performClick();
        assertEquals("Unable to initiate purchase", ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.tv_restore).performClick();
        assertEquals("Restore Subscription Fail", ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.radio_lifetime).performClick();
        purchase.findViewById(R.id.tv_startPlan).performClick();
        assertEquals("Unable to initiate purchase", ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.tv_restore).performClick();
        assertEquals("Restore Purchase Fail", ShadowToast.getTextOfLatestToast());
        // After both failed attempts nothing counts as bought and the screen stays open.
        assertFalse(AdvConstant.isLifeTimePurchase());
        assertFalse(purchase.isFinishing());

        TextView terms = purchase.findViewById(R.id.txtPrivacy);
        Spanned text = (Spanned) terms.getText();
        // Each clickable span in the terms text is clicked in turn. The span's own words select
        // which address it must open. Those words are also the assertion message, so a failure
        // names the link that went wrong.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String words = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(terms);
            String url = started().getDataString();
            assertEquals(words, words.equals("Terms of Use") ? "https://www.example.com/terms-of-use" : app.getString(R.string.privacy_url), url);
        }
    }

    @Test
    public void backOnTheCodeListAsksBeforeExiting() throws Exception {
        Activity list = codeList();
        // Back on the code list opens the exit screen instead of leaving the app.
        list.onBackPressed();
        Activity exit = next(list);
        assertEquals(ScreenExit.class, exit.getClass());
        AppHost.show(exit, "settings_8_exit");
        assertEquals(store, link(exit, R.id.llRateUs));

        // No starts the code list again and finishes the exit screen.
        exit.findViewById(R.id.llNo).performClick();
        Activity back = next(exit);
        assertEquals(ScreenCodeGenerate.class, back.getClass());
        assertTrue(exit.isFinishing());

        // A second back from the new code list brings a new exit screen, where Yes is tried.
        back.onBackPressed();
        Activity exit2 = next(back);
        // Yes ends the process with System.exit(0): stopped here so the test JVM lives on
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, including restoring the previous
        // manager in finally. Only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is carried in the message, so the catch can check that the exit asked
                // for was exit(0).
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit2.findViewById(R.id.llYes).performClick();
            // Reached only if clicking Yes returned without trying to exit.
            fail("Yes did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Puts back the manager that was there before, which may be null, whether the click
            // threw or not.
            System.setSecurityManager(before);
        }
        assertTrue(exit2.isFinishing());
    }

    @Test
    public void ratingDialogSendsToTheStoreOrAFeedbackEmail() throws Exception {
        // The controller is kept here rather than through codeList(), because the test later
        // drives pause and resume on this same activity.
        ActivityController<ScreenCodeGenerate> controller = Robolectric.buildActivity(ScreenCodeGenerate.class).setup();
        open.add(controller);
        Activity list = controller.get();
        list.findViewById(R.id.fb_add).performClick();
        // Adding the account by hand opens the form that fills in a site name, a user name and a
        // key.
        Activity add = click(list, R.id.tv_addManually);
        ((EditText) add.findViewById(R.id.et_website_name)).setText("Example");
        ((EditText) add.findViewById(R.id.edt_userName)).setText("me@mail.example");
        ((EditText) add.findViewById(R.id.edt_secretKey)).setText("JBFHX9CSUMMI2IFV");
        add.findViewById(R.id.rl_done).performClick(); // the first token: the app asks for a rating
        idle();

        // ratingDialog() picks the newest rating dialog, because the update prompt may be shown
        // after it.
        Dialog rating = ratingDialog();
        assertTrue(rating.isShowing());
        show(rating, "settings_9_rating");
        // Sending with no stars only shows a toast asking for a five-star rating.
        rating.findViewById(R.id.bt_ratingSend_btn).performClick();
        assertEquals(app.getString(R.string.select_5_star_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rate_ratingBar)).setRating(3);
        rating.findViewById(R.id.bt_ratingSend_btn).performClick();
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rating.isShowing());

        // three days later the app asks again
        PrefUtils.getInstance().putLong("date_first_launch_rate", System.currentTimeMillis() - 3 * DAY);
        // Pausing and resuming the same activity makes it check the back-dated timestamp again and
        // show a new dialog. assertNotSame confirms it is not the old one.
        controller.pause().resume();
        Dialog again = ratingDialog();
        assertNotSame(rating, again);
        ((RatingBar) again.findViewById(R.id.rate_ratingBar)).setRating(5);
        again.findViewById(R.id.bt_ratingSend_btn).performClick();
        assertEquals(store, started().getDataString());
    }

    @Test
    public void updatePromptWhenTheServerHasANewerVersion() throws Exception {
        // The dialog is held in a static, so it can still hold one from an earlier test.
        // updatePrompt waits for a showing dialog that differs from this one.
        androidx.appcompat.app.AlertDialog before = ScreenCodeGenerate.updateVersionDialog;
        codeList();
        androidx.appcompat.app.AlertDialog prompt = updatePrompt(before);
        show(prompt, "settings_10_update_prompt");
        // Update opens the store and leaves the remind-me-later flag false.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(store, started().getDataString());
        assertFalse(PrefUtils.getInstance().getBoolean("is_remind_me_later"));

        codeList();
        // A second code list shows a new prompt, which is compared against the first.
        androidx.appcompat.app.AlertDialog again = updatePrompt(prompt);
        // Remind Me Later sets the flag and resets date_first_launch to now.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(PrefUtils.getInstance().getBoolean("is_remind_me_later"));
        // One minute of slack (60,000 ms) covers the time between the click and the check.
        assertTrue(System.currentTimeMillis() - PrefUtils.getInstance().getLong("date_first_launch", 0) < 60_000);

        // seven days later the prompt is back, and a second Remind Me Later holds it back again
        PrefUtils.getInstance().putLong("date_first_launch", System.currentTimeMillis() - 8 * DAY);
        codeList();
        updatePrompt(again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The second Remind Me Later has reset the timestamp to now once more.
        assertTrue(System.currentTimeMillis() - PrefUtils.getInstance().getLong("date_first_launch", 0) < 60_000);
    }

    @Test
    public void updatePromptIsHeldBackForSevenDaysAfterRemindMeLater() throws Exception {
        PrefUtils.getInstance().putBoolean("is_remind_me_later", true);
        // Eight days back is past the hold, so this first code list still shows the prompt.
        PrefUtils.getInstance().putLong("date_first_launch", System.currentTimeMillis() - 8 * DAY);
        androidx.appcompat.app.AlertDialog before = ScreenCodeGenerate.updateVersionDialog;
        codeList();
        androidx.appcompat.app.AlertDialog shown = updatePrompt(before);

        // Six days back is within the hold, so the next code list is expected to show nothing new.
        PrefUtils.getInstance().putLong("date_first_launch", System.currentTimeMillis() - 6 * DAY);
        codeList();
        for (int i = 0; i < 40; i++) { // longer than the answer took above
            AppHost.idle(50);
            Thread.sleep(50);
        }
        // The static still refers to the earlier dialog, which shows that no newer prompt was
        // created.
        assertTrue(ScreenCodeGenerate.updateVersionDialog == shown);
    }

    /**
     * A code list started by an explicit intent, as a user would reach it.
     */
    private Activity codeList() {
        return start(new Intent(app, ScreenCodeGenerate.class));
    }

    /** AppHost.start, keeping the controller so that finished activities are destroyed as on a device. */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The activity class is resolved from the intent's component. This means the intent
            // must be explicit; a ClassNotFoundException is rethrown unchecked. setup() takes the
            // activity through create, start and resume.
            ActivityController<?> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Recorded before idle(), so an activity that finishes at once is destroyed too.
            open.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity next(Activity from) {
        // Reads the next activity started from this activity's shadow and returns null when it
        // started none.
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        return started == null ? null : start(started);
    }

    /** Runs the main looper, then destroys the activities that finished (the bus and night mode keep live ones). */
    private void idle() {
        // Runs the main looper first, so any finish() calls it triggers have already happened when
        // the sweep checks isFinishing.
        AppHost.idle();
        for (ActivityController<?> controller : open) {
            // Finished activities are moved through to destroy, so they leave the bus and a
            // night-mode change cannot recreate them.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private Activity menu() {
        // The menu reached from the code list's settings icon.
        return click(codeList(), R.id.iv_setting);
    }

    /** Clicks the view and follows the activity it starts. */
    private Activity click(Activity from, int id) {
        from.findViewById(id).performClick();
        // idle() runs before next(), because the activity may start its next screen from a posted
        // task rather than inside the click itself.
        idle();
        return next(from);
    }

    /** The item view at the position, after laying the screen out as it is drawn. */
    private static View row(Activity activity, int list, int position) {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at an exact 480 × 800 makes the RecyclerView create holders for
        // the rows that fit. RecyclerView returns no holder for positions it has not laid out, so
        // rows beyond that size cannot be reached here.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** ScreenMenu.recreate(Activity) restarts the menu 200 ms after a switch changes. */
    private Activity restartedMenu(Activity menu) {
        // 300 ms of looper time passes the restart's 200 ms delay, after which the old menu must
        // be finishing.
        AppHost.idle(300);
        assertTrue(menu.isFinishing());
        // idle() destroys the old menu; next() then builds the menu it started.
        idle();
        return next(menu);
    }

    /** Clicks the view and gives the address of the intent it starts. */
    private String link(Activity from, int id) {
        from.findViewById(id).performClick();
        // Returns the data address of the next recorded intent.
        return started().getDataString();
    }

    private Intent started() {
        // Reads the next activity intent recorded on the application's shadow. Clicks that start
        // activities from outside a screen's own controller still show up here.
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** The last rating dialog shown (the update prompt may come up after it). */
    private static Dialog ratingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backward and returns null when no rating dialog was ever
        // shown.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof ReviewRateStarDialog) return shown.get(i);
        }
        return null;
    }

    private static boolean isChecked(Activity activity, int id) {
        // The cast to CompoundButton covers both switches and checkboxes.
        return ((android.widget.CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static boolean secure(Activity activity) {
        // A bit test on the window flags: true when FLAG_SECURE is among them.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** Waits for the code list's update prompt (a new one, not previous) from the server's answer. */
    private androidx.appcompat.app.AlertDialog updatePrompt(androidx.appcompat.app.AlertDialog previous) throws InterruptedException {
        // All three conditions have to hold: a dialog exists, it is not the previous one, and it
        // is currently showing.
        waitFor(() -> ScreenCodeGenerate.updateVersionDialog != null && ScreenCodeGenerate.updateVersionDialog != previous
                && ScreenCodeGenerate.updateVersionDialog.isShowing());
        return ScreenCodeGenerate.updateVersionDialog;
    }

    /** Lets time pass (the clock too, for Picasso's batching) until done holds (5 s at most). */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms looper time plus 50 ms of real sleep. The real sleep lets
        // the server's answer arrive on other threads while the looper runs callbacks. The loop
        // stops as soon as the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.idle(50);
            idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }


    private static void show(Dialog dialog, String name) throws Exception {
        // Draws the dialog's own window rather than the activity behind it, and prints the name
        // together with what AppHost.screenshot returns.
        System.out.println("dialog: " + name + " -> " + AppHost.screenshot(dialog.getWindow().getDecorView(), name));
    }
}
