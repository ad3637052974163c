/*
 * Drives a fresh install through its first screens in order, using AppHost to launch, await and
 * advance activities, and show to print and draw each screen. Each step depends on the one before
 * it: the splash hands over to the intro, the intro's last page asks for the notification
 * permission, and the code list is expected only after that request is answered.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static two.factor.authentication.otp.authenticator.twofa.AppHost.show;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenIntroFirst;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.ScreenSplash;

/**
 * The start job, as the launcher starts the app on a fresh install: splash, the three intro pages,
 * the notification permission, and the empty code list. Each screen is printed and drawn to
 * target/screens/start_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {

    @Test
    public void freshInstallGoesFromSplashThroughIntroToTheEmptyCodeList() throws Exception {
        Activity splash = AppHost.launch();
        assertEquals(ScreenSplash.class, splash.getClass());
        show(splash, "start_1_splash");

        // Nothing is clicked on the splash; the test only waits for the activity it moves on to.
        Activity intro = AppHost.await(splash);
        assertEquals(ScreenIntroFirst.class, intro.getClass());
        show(intro, "start_2_intro");
        // Three clicks on Next pass the three intro pages. The idle after each click lets the page
        // change settle before the next click.
        for (int page = 0; page < 3; page++) {
            intro.findViewById(R.id.btnNext).performClick();
            AppHost.idle();
        }
        show(intro, "start_3_intro_last");
        // The last Next must have requested the notification permission. Only the first permission
        // of that request is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                Shadows.shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // the system's permission dialog: the user allows notifications
        Shadows.shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Granting on the shadowed application does not call the activity back, so the result
        // callback is invoked by hand, as it would be after the system dialog.
        intro.onRequestPermissionsResult(1000, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Activity list = AppHost.next(intro);
        assertNotNull(list);
        assertEquals(ScreenCodeGenerate.class, list.getClass());
        // The list's adapter is set after the screen starts, so the empty-state checks wait until
        // it exists.
        TokenJobsTest.waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_token_item)).getAdapter() != null);
        show(list, "start_4_code_list");
        // With no tokens stored, the empty-state layout is visible and its message is among the
        // screen's texts.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_token).getVisibility());
        assertTrue(AppHost.texts(list).contains(list.getString(R.string.no_2f_code)));
    }

}
