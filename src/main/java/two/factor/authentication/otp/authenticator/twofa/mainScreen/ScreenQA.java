/*
 * Shows the help screen's list of questions and opens ScreenQADetails for the one tapped, passing
 * a ShowQueAns extra from Que1 to Que6 that the detail screen uses to choose which single answer
 * block to show. All setup happens in onCreate: it applies the shared language, screenshot and
 * theme settings, inflates the layout, logs a screen event, looks up the views, then attaches one
 * click listener per row. A separate contact link builds a prefilled support email with device
 * details and hands it to a chooser.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;

public class ScreenQA extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_contact_us;
    /**
     * Row views found in onCreate; each row's listener sends its own question key, and that key
     * follows the listener, not the order the fields are declared in.
     */
    RelativeLayout rl_wp_app, rl_two_fa, rl_add_acc, rl_enable_acc, rl_many_acc_add, rl_benefits_acc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These three calls run ahead of super.onCreate and setContentView, so whatever they
        // configure is in place before the layout is inflated.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(ScreenQA.this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_qa);
        MainApplication.getInstance().LogFirebaseEvent("9", getClass().getSimpleName());

        iv_back = findViewById(R.id.iv_back);
        tv_contact_us = findViewById(R.id.tv_contact_us);
        rl_wp_app = findViewById(R.id.rl_wp_app);
        rl_two_fa = findViewById(R.id.rl_two_fa);
        rl_add_acc = findViewById(R.id.rl_add_acc);
        rl_enable_acc = findViewById(R.id.rl_enable_acc);
        rl_many_acc_add = findViewById(R.id.rl_many_acc_add);
        rl_benefits_acc = findViewById(R.id.rl_benefits_acc);

        // The toolbar arrow reuses the system back behaviour, so it closes this screen the same
        // way the device back key does.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rl_wp_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this anonymous listener, getClass() refers to the listener's own class,
                // not ScreenQA, so both name arguments come from the listener.
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), getClass().getSimpleName() + "_ques1Click");

                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                // Row-to-key mapping: wp_app is Que1, add_acc Que2, many_acc_add Que3, two_fa
                // Que4, benefits_acc Que5, enable_acc Que6. These strings must match the ones
                // getQaValues in ScreenQADetails compares against exactly.
                intent.putExtra("ShowQueAns", "Que1");
                startActivity(intent);
            }
        });

        //Click method on the Add Account Txt
        rl_add_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_que2Click");

                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                intent.putExtra("ShowQueAns", "Que2");
                startActivity(intent);
            }
        });

        //Click method on the How Many Account Txt
        rl_many_acc_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_que3Click");

                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                intent.putExtra("ShowQueAns", "Que3");
                startActivity(intent);
            }
        });

        rl_two_fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_que4Click");

                // Worked case: a tap on the two_fa row sends Que4, so the detail screen makes
                // ll_qa4 visible and sets the other five blocks to GONE.
                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                intent.putExtra("ShowQueAns", "Que4");
                startActivity(intent);
            }
        });

        rl_benefits_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_5", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_que5Click");

                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                intent.putExtra("ShowQueAns", "Que5");
                startActivity(intent);
            }
        });

        rl_enable_acc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_6", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_que6Click");

                Intent intent = new Intent(getApplicationContext(), ScreenQADetails.class);
                intent.putExtra("ShowQueAns", "Que6");
                startActivity(intent);
            }
        });

        // Builds a support email rather than opening another screen, and logs the tap first so the
        // event is recorded even if sending fails.
        tv_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_7", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_Qa_contactUsClick");

                // Any exception from building or launching the email is caught and ignored, so on
                // failure the user simply stays on this list with no message.
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    // The body reads the OS release and phone model from Build at tap time, under
                    // a note asking the user to keep that portion.
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues."
                            + "\n\nProduct Name:  " + getString(R.string.app_name)
                            + "\n\nApplication Version:  " + "28"
                            + "\nOperating System Version  : " + "Android " + Build.VERSION.RELEASE
                            + "\nPhone Model : " + Build.MODEL + "\n\nWrite your issue here.....");

                    emailIntent.setType("text/html");
                    // Restricting the intent to the Gmail package means the chooser can offer only
                    // that app, not every app that handles ACTION_SEND.
                    emailIntent.setPackage("com.google.android.gm");
                    //Start Email Intent
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                } catch (Exception e) {

                }
            }
        });
    }
}
