/*
 * Shows the answer for one question picked on ScreenQA. onCreate applies the shared settings,
 * inflates a layout that holds all six answer blocks, and wires a guide link, a contact link and
 * the back arrow. It then calls getQaValues, which reads the ShowQueAns extra and leaves at most
 * one block visible. The contact link repeats ScreenQA's support email flow unchanged.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;

public class ScreenQADetails extends AppCompatActivity {

    ImageView iv_back;
    /**
     * One answer block per question; for a recognised key exactly one of these is VISIBLE and the
     * other five are GONE.
     */
    LinearLayout ll_qa1, ll_qa2, ll_qa3, ll_qa4, ll_qa5, ll_qa6;
    TextView tv_qa6_read_guide, tv_contact_us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as in ScreenQA: the shared settings are applied before super.onCreate and
        // before the layout is inflated.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(ScreenQADetails.this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_qadetails);
        MainApplication.getInstance().LogFirebaseEvent("10", getClass().getSimpleName());

        iv_back = findViewById(R.id.iv_back);
        ll_qa1 = findViewById(R.id.ll_qa1);
        ll_qa2 = findViewById(R.id.ll_qa2);
        ll_qa3 = findViewById(R.id.ll_qa3);
        ll_qa4 = findViewById(R.id.ll_qa4);
        ll_qa5 = findViewById(R.id.ll_qa5);
        ll_qa6 = findViewById(R.id.ll_qa6);
        // The layout ids differ from the field names here, so renaming either the ids or the
        // fields needs care.
        tv_qa6_read_guide = findViewById(R.id.faq_que6_ans2Txt);
        tv_contact_us = findViewById(R.id.tvContactUs);


        // This is a lambda, so this is the activity itself and both name arguments are
        // ScreenQADetails, unlike the anonymous listener below.
        tv_qa6_read_guide.setOnClickListener(view -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_QaReadGuideClick");

            startActivity(new Intent(getApplicationContext(), ScreenAccountGuide.class));
        });

        //Click method on the Contact Us Txt
        tv_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this anonymous listener getClass() gives the listener's class rather than
                // ScreenQADetails.
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", this.getClass().getSimpleName(), getClass().getSimpleName() + "btn_QaDetail_contactClick");

                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues."
                            + "\n\nProduct Name:  " + getString(R.string.app_name)
                            + "\n\nApplication Version:  " + "28"
                            + "\nOperating System Version  : " + "Android " + Build.VERSION.RELEASE
                            + "\nPhone Model : " + Build.MODEL + "\n\nWrite your issue here.....");

                    emailIntent.setType("text/html");
                    // As on ScreenQA, this limits delivery to the Gmail app, and the surrounding
                    // catch ignores any failure to start the chooser.
                    emailIntent.setPackage("com.google.android.gm");
                    //Start Email Intent
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                } catch (Exception e) {

                }
            }
        });

        iv_back.setOnClickListener(view -> onBackPressed());

        // Called last, after every answer block has been looked up; calling it earlier would reach
        // fields that are still null.
        getQaValues();
    }

    /**
     * Compares the ShowQueAns extra against Que1 to Que6 in turn, re-reading it from the launching
     * intent on each test. The extra must be present: if it is missing, getStringExtra returns
     * null and the first equals call throws. Each branch sets all six blocks explicitly, so the
     * result does not depend on the layout's default visibility.
     */
    public void getQaValues() {
        //Visible QA OnClick
        if (getIntent().getStringExtra("ShowQueAns").equals("Que1")) {
            ll_qa1.setVisibility(View.VISIBLE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.GONE);

        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que2")) {
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.VISIBLE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que3")) {
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.VISIBLE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que4")) {
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.VISIBLE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que5")) {
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.VISIBLE);
            ll_qa6.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("ShowQueAns").equals("Que6")) {
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.VISIBLE);
        } else {
            // Any other key, for example Que7, falls through to here and hides all six blocks,
            // leaving only the fixed parts of the screen.
            ll_qa1.setVisibility(View.GONE);
            ll_qa2.setVisibility(View.GONE);
            ll_qa3.setVisibility(View.GONE);
            ll_qa4.setVisibility(View.GONE);
            ll_qa5.setVisibility(View.GONE);
            ll_qa6.setVisibility(View.GONE);
        }
    }
}
