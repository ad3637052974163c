/*
 * Runs the first-launch intro: a ViewPager with a dot indicator, a heading and body text, and a
 * button that steps through three pages. The button handler and the page scroll listener both set
 * the heading, body and button label. On the last step the button checks the notification
 * permission. Every path through that check ends in launchHomeScreen, which clears the first-time
 * intro flag and replaces this screen with ScreenCodeGenerate.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterIntroViewPager;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.utils.AppPref;

public class ScreenIntroFirst extends AppCompatActivity {
    AdapterIntroViewPager viewPagerAdapter;
    ViewPager viewPager;
    RelativeLayout btnNext;
    TextView txtNext,headingTxt,introTxt;
    WormDotsIndicator dots_indicator;
    /**
     * onRequestPermissionsResult acts only on this request code.
     */
    private static final int POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdvConstant.ScreenShotFlagSet(ScreenIntroFirst.this);
        AdvConstant.setTheme();
        AdvConstant.setLanguage(ScreenIntroFirst.this);
        setContentView(R.layout.screen_intro_first);

        viewPager = findViewById(R.id.viewPager);
        dots_indicator = findViewById(R.id.dots_indicator);
        btnNext = findViewById(R.id.btnNext);
        txtNext = findViewById(R.id.txtNext);
        headingTxt = findViewById(R.id.headingTxt);
        introTxt = findViewById(R.id.introTxt);

        viewPagerAdapter = new AdapterIntroViewPager(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        dots_indicator.setViewPager(viewPager);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItem(+1) is the index after the current page. On the third page (index 2) it
                // gives 3, which selects the branch that shows Start and runs the permission step.
                int current = getItem(+1);
                if (current == 1){
                    headingTxt.setText("Enhanced security");
                    introTxt.setText("No more worry about unauthorized \naccess and hacks to your online accounts.");
                    viewPager.setCurrentItem(current);
                    txtNext.setText("Continue");
                }else if (current == 2){
                    headingTxt.setText("Easy to set up");
                    introTxt.setText("Simply add any account by scanning the \n2FA QR code");
                    viewPager.setCurrentItem(current);
                    txtNext.setText("Continue");
                }else if (current == 3){
                    headingTxt.setText("Secure authentication");
                    introTxt.setText("Access two-factor authentication with \nsecure end to end encryption");
                    viewPager.setCurrentItem(current);
                    txtNext.setText("Start");
                    // Below Android 13 the check itself calls launchHomeScreen and returns false.
                    // requestPermission then runs but does nothing on those versions.
                    if (checkPermissionForPostNotifications()){
                        launchHomeScreen();
                    }else{
                        requestPermission();
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a page moves, the callback reports the index of the leftmost visible page
                // and sets the texts for it; indexes 0 to 2 match the three intro pages.
                if (position == 0) {
                    headingTxt.setText("Enhanced security");
                    introTxt.setText("No more worry about unauthorized \naccess and hacks to your online accounts.");
                    txtNext.setText("Continue");
                } else if (position == 1) {
                    headingTxt.setText("Easy to set up");
                    introTxt.setText("Simply add any account by scanning the \n2FA QR code");
                    txtNext.setText("Continue");
                } else if (position == 2) {
                    headingTxt.setText("Secure authentication");
                    introTxt.setText("Access two-factor authentication with \nsecure end to end encryption");
                    txtNext.setText("Start");
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void launchHomeScreen() {
        // The flag is stored before the next screen starts, and finish takes the intro off the
        // back stack.
        AppPref.setFirstTimeIntro(getApplicationContext(), false);
        startActivity(new Intent(ScreenIntroFirst.this, ScreenCodeGenerate.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Adds offset to the pager's current index; index 1 with +1 gives 2.
     */
    private int getItem(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Returns true only on Android 13 and later when POST_NOTIFICATIONS is granted. On older
     * versions it opens the home screen as a side effect and still returns false.
     */
    public boolean checkPermissionForPostNotifications() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            // No notification permission exists below Android 13, so go straight to the home screen
            launchHomeScreen();
        }
        return false;
    }

    /**
     * Nothing is requested below Android 13, since POST_NOTIFICATIONS is a runtime permission only
     * from 13 on.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE);
        }
    }

    private void checkUserRequestedDontAskAgain() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant and denial both open the home screen, so the intro ends either way. An empty
        // result array, which an interrupted request gives, leaves the user on the intro.
        if (grantResults.length > 0) {
            if (requestCode == POST_NOTIFICATIONS_PERMISSION_REQUEST_CODE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchHomeScreen();
                } else{
                    launchHomeScreen();
                    checkUserRequestedDontAskAgain();
                }
            }
        }
    }
}
