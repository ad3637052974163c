/*
 * Asks the user to confirm leaving the app and offers a rate link. Yes ends this activity stack
 * and the process. No and the back action both start ScreenCodeGenerate and close this screen, so
 * declining returns to the main code screen rather than to whatever opened this one.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.adsServiceUtil.PlayStoreLinkClass;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;

public class ScreenExit extends AppCompatActivity {
    LinearLayout ll_exit_layout, ll_rate_layout,llRateUs;
    LinearLayout ll_yes, ll_no;
    AdPrefClass adsDetailSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_exit);

        MainApplication.getInstance().LogFirebaseEvent("19", getClass().getSimpleName());

        ll_yes = findViewById(R.id.llYes);
        ll_no = findViewById(R.id.llNo);
        ll_exit_layout = findViewById(R.id.ll_exit_layout);
        ll_rate_layout = findViewById(R.id.ll_rate_layout);
        llRateUs = findViewById(R.id.llRateUs);

        // finishAffinity closes this activity and those below it with the same affinity.
        // System.exit(0) then ends the process, so nothing is left to resume.
        ll_yes.setOnClickListener(v -> {
            finishAffinity();
            finish();
            System.exit(0);
        });

        ll_no.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_exitNoClick");
            // A new ScreenCodeGenerate is started and this screen finished, so the exit screen
            // does not stay on the back stack.
            startActivity(new Intent(ScreenExit.this, ScreenCodeGenerate.class));
            finish();
        });

        llRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayStoreLinkClass.clickRateUs(ScreenExit.this);
            }
        });
        adsDetailSaved = new AdPrefClass(ScreenExit.this);
    }

    /**
     * Replaces the default back, which would only finish this screen, so back acts like the No
     * button but logs no click event.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ScreenExit.this, ScreenCodeGenerate.class));
        finish();
    }
}
