/*
 * Hub screen for password tools. Its settings button, generate-password row and manage-passwords
 * row each log a click event and then start another activity. Manage opens ScreenNoteWebsite, the
 * websites and notes tabs. Once the handlers are set, it tries to load a banner ad into
 * ad_frame_layout.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;

public class ScreenPassword extends AppCompatActivity {

    RelativeLayout ll_generate_pwd, ll_manage_pwd;
    ImageView iv_back, iv_setting_menu;
    FrameLayout adFrame_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(this);

        AdvConstant.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_password);

        // log event
        MainApplication.getInstance().LogFirebaseEvent("11", getClass().getSimpleName());

        adFrame_layout = findViewById(R.id.ad_frame_layout);

        ll_manage_pwd = findViewById(R.id.ll_manage_pwd);
        ll_generate_pwd = findViewById(R.id.ll_generate_pwd);

        iv_back = findViewById(R.id.iv_back);
        iv_setting_menu = findViewById(R.id.iv_setting_menu);


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_setting_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_settingClick");

                // Intents are built on the application context, but startActivity is called on
                // this activity, so the new screen opens in the current task.
                Intent intent = new Intent(getApplicationContext(), ScreenMenu.class);
                startActivity(intent);
            }
        });

        ll_generate_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_generatePwdClick");

                // The generate row opens ScreenCreatePassword. Nothing is passed along with it.
                Intent intent = new Intent(getApplicationContext(), ScreenCreatePassword.class);
                startActivity(intent);
            }
        });

        ll_manage_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "btn_managePwdClick");

                Intent intent = new Intent(getApplicationContext(), ScreenNoteWebsite.class);
                startActivity(intent);
            }
        });

        // The banner uses the static admobAdsClass held by ScreenCodeGenerate. Any exception
        // thrown while loading, including one from a null field, is printed and otherwise ignored,
        // so the screen works without an ad.
        try {

            ScreenCodeGenerate.admobAdsClass.loadBanner(this, adFrame_layout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
