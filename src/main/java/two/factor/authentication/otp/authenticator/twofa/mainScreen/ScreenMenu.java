/*
 * Settings menu that sends each row to another screen or to a PlayStoreLinkClass action, and logs
 * a numbered click event first for most rows. Two switches write their preference at once: the
 * screenshot switch reapplies the window flag in place, while the dark-theme switch restarts this
 * screen after a short delay. On creation it asks the User Messaging Platform for a consent
 * update, showing the form when required, and shows the privacy-settings row only when privacy
 * options are required. Saving those options restarts the app at the splash screen. The static
 * instance lets the language screen recreate this menu, and going back recreates the
 * code-generation screen.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.adsServiceUtil.PlayStoreLinkClass;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.utils.AppPref;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

public class ScreenMenu extends AppCompatActivity {

    /**
     * Captured once in onCreate from ScreenCodeGenerate.getInstance(). It may be null, which
     * onBackPressed checks.
     */
    ScreenCodeGenerate screenCodeGenerate;
    ImageView iv_back;
    RelativeLayout rl_language, rl_mang_pwd, rl_2fa_guide, rl_how_to_use, rl_rate_us, rl_more_apps, rl_privacy, rl_privacy_setting,rl_share_with_friend;
    RelativeLayout relPurchaseBtn;
    SwitchCompat switch_dark_theme;
    /**
     * Assigned by setDailogConsent and read by isPrivacyOptionsRequired, so setDailogConsent must
     * run first.
     */
    private ConsentInformation consentInformation;

    RelativeLayout rl_import_export,rl_google_export,rl_backup_restore;

    View view_s;

    SwitchCompat switch_allow_ss;

    /**
     * Set on every onCreate and cleared when that menu is destroyed, so it refers to the most
     * recently created menu while it lives.
     */
    public static ScreenMenu instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language, screenshot flag and theme are applied before super.onCreate and
        // setContentView, so the layout is inflated with them in effect.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_menu);
        MainApplication.getInstance().LogFirebaseEvent("6", this.getClass().getSimpleName());
        // Published before any view setup, so getInstance returns this menu from this point on.
        instance = this;
        screenCodeGenerate = ScreenCodeGenerate.getInstance();
        iv_back = findViewById(R.id.iv_back);
        rl_mang_pwd = findViewById(R.id.rl_mang_pwd);
        rl_language = findViewById(R.id.rl_language);
        rl_2fa_guide = findViewById(R.id.rl_2fa_guide);
        rl_how_to_use = findViewById(R.id.rl_how_to_use);
        rl_share_with_friend = findViewById(R.id.rl_share_with_friend);
        rl_privacy = findViewById(R.id.rl_privacy);
        rl_more_apps = findViewById(R.id.rl_more_apps);
        rl_rate_us = findViewById(R.id.rl_rate_us);
        relPurchaseBtn = findViewById(R.id.relProBtn);
        rl_privacy_setting = findViewById(R.id.rl_privacy_setting);
        view_s = findViewById(R.id.view_s);
        rl_import_export = findViewById(R.id.rl_import_export);
        switch_allow_ss = findViewById(R.id.switch_allow_ss);
        rl_google_export = findViewById(R.id.rl_google_export);
        rl_backup_restore = findViewById(R.id.rl_backup_restore);

        switch_dark_theme = findViewById(R.id.switch_dark_theme);


        // Must run before isPrivacyOptionsRequired, which dereferences consentInformation. The
        // status below is read right after the update request is sent, without waiting for its
        // callback.
        setDailogConsent();
        // The purchase entry is hidden when either a lifetime purchase or a subscription is
        // active.
        if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
            relPurchaseBtn.setVisibility(View.GONE);
        } else {
            relPurchaseBtn.setVisibility(View.VISIBLE);
        }

        // The divider view_s follows the privacy-settings row; the two are shown and hidden
        // together.
        if (isPrivacyOptionsRequired()) {
            rl_privacy_setting.setVisibility(View.VISIBLE);
            view_s.setVisibility(View.VISIBLE);
        } else {
            rl_privacy_setting.setVisibility(View.GONE);
            view_s.setVisibility(View.GONE);
        }


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        rl_2fa_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each logged row passes its own Click_ number, this class's simple name, and that
                // name joined with a button label. Here the third value is
                // "ScreenMenubtn_2fGuideClick".
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_2fGuideClick");

                startActivity(new Intent(getApplicationContext(), ScreenAccountGuide.class));

            }
        });

        rl_share_with_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_2" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_shareWithFrndClick");

                // Share, more apps, privacy and rate-us all pass this activity to
                // PlayStoreLinkClass instead of starting a screen here.
                PlayStoreLinkClass.clickShare(ScreenMenu.this);

            }
        });
        rl_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_3" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_moreClick");

                PlayStoreLinkClass.clickMoreApps(ScreenMenu.this);
            }
        });

        rl_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_4" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_languageClick");

                // Opens the language picker, which recreates this menu through getInstance when
                // the user goes back.
                startActivity(new Intent(getApplicationContext(), ScreenLanguage.class));
            }
        });

        rl_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_5" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_privacyClick");

                PlayStoreLinkClass.clickPrivacy(ScreenMenu.this);
            }
        });
        rl_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_6" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_rateClick");

                PlayStoreLinkClass.clickRateUs(ScreenMenu.this);
            }
        });
        rl_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_7" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_howtoUseClick");

                startActivity(new Intent(getApplicationContext(), ScreenQA.class));
            }
        });

        rl_mang_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_8" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_pwdGenerateClick");

                Intent intent = new Intent(getApplicationContext(), ScreenPassword.class);
                // With clear-top, if a password screen is already in the back stack, the screens
                // above it are finished instead of a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        relPurchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other rows, the purchase button logs no click event.
                Intent intent = new Intent(getApplicationContext(), ScreenPurchase.class);
                startActivity(intent);
            }
        });

        rl_privacy_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy options form; the result is handled in setReset.
                setReset();
            }
        });

        rl_import_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_9" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_importExportClick");

                startActivity(new Intent(getApplicationContext(), ScreenImportExport.class));

            }
        });

        // The initial state is set before the listener is attached, so showing the saved value
        // neither writes the preference nor reapplies the flag.
        switch_allow_ss.setChecked(AppPref.isSSAllowed(ScreenMenu.this));
        switch_allow_ss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The preference is written before ScreenShotFlagSet runs on this window.
                AppPref.setSSAllowed(ScreenMenu.this, checked);
                AdvConstant.ScreenShotFlagSet(ScreenMenu.this);
            }
        });

        rl_google_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_10" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_googleExportClick");

                startActivity(new Intent(getApplicationContext(), GoogleExportScreen.class));


            }
        });

        rl_backup_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_11" , ScreenMenu.this.getClass().getSimpleName() ,ScreenMenu.this.getClass().getSimpleName() + "btn_backupRestoreClick");

                startActivity(new Intent(getApplicationContext(), BackupRestoreScreen.class));

            }
        });



        // Set before the listener below is attached, so showing the saved theme does not trigger a
        // restart.
        switch_dark_theme.setChecked(PrefUtils.getInstance().getBoolean("nightTheme"));

        switch_dark_theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                PrefUtils.getInstance().putBoolean("nightTheme", isChecked);
                // The restart waits 200 ms after the preference is written. It goes through the
                // static recreate below, which starts a fresh copy of this screen with a fade,
                // rather than Activity.recreate().
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recreate(ScreenMenu.this);
                    }
                }, 200);
            }
        });


    }


    @Override
    public void onBackPressed() {

        // Null when no code-generation screen was available when this menu was created.
        if (screenCodeGenerate != null) {

            screenCodeGenerate.recreate();

        }

        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer menu may already have taken the field; only this menu's own reference is dropped.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, so a purchase made on another screen is reflected when the
        // user returns here.
        if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
            relPurchaseBtn.setVisibility(View.GONE);
        } else {
            relPurchaseBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setDailogConsent() {
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The request is asynchronous. On success, the form is loaded and shown only if consent is
        // required; on failure, the error code and message are only logged.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    consentInformation.canRequestAds();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    Log.w("TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
    }

    public boolean isPrivacyOptionsRequired() {
        // True only for REQUIRED. Any other status, including UNKNOWN, hides the privacy-settings
        // row.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void setReset() {

        UserMessagingPlatform
                .showPrivacyOptionsForm(this, formError -> {
                    if (formError != null) {
                        new SnToast.Builder()
                                .context(this)
                                .type(Type.ERROR)
                                .cancelable(true)
                                .message(formError.getMessage())
                                .gravity(Gravity.BOTTOM)
                                .build();
                        Log.w("TAG", String.format("%s: %s",
                                formError.getErrorCode(),
                                formError.getMessage()));
                    } else {
                        Intent restartIntent = new Intent(this, ScreenSplash.class);
                        // Clear-task takes effect with new-task alone: the splash starts the only
                        // task, with no screen left under it.
                        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // This menu is finished before the splash is started.
                        finish();
                        startActivity(restartIntent);

                    }
                });
    }

    /**
     * Restarts any activity as a new instance of its own class and carries over the extras of the
     * intent it was started with. When there are none, the new intent has no extras.
     */
    public static void recreate(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A fade in and out replaces the default transition, and the old instance is finished
        // after the new one is started.
        ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
        activity.finish();
    }

    /**
     * Returns the last created menu, or null if none has been created or it has been destroyed.
     */
    public static ScreenMenu getInstance() {
        return instance;
    }
}
