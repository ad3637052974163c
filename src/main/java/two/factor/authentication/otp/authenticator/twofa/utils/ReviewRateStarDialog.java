/*
 * Shows a non-cancelable rating dialog whose send button acts on the latest star value: above 4 it
 * opens the app's store page, above 0 it opens an email composer, and at 0 it only shows a warning
 * toast. The rating bar listener stores that value and relabels the button to match. Each
 * dismissing path, including the close icon, marks the dialog as shown and stamps the current time
 * into ScreenCodeGenerate.date_first_launch and its stored copy.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;

public class ReviewRateStarDialog extends Dialog {
    /**
     * Latest rating from the bar; it stays 0 until the user touches the stars, which blocks
     * sending.
     */
    float rate_value=0;
    public ReviewRateStarDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_review);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With cancel disabled, back presses and outside touches cannot close it, so only the
        // close icon and the send button, which both record the dismissal, end the dialog.
        setCancelable(false);
        final RatingBar bar = findViewById(R.id.rate_ratingBar);
        final TextView ratingSend_txt = findViewById(R.id.txt_ratingSend);
        final ImageView closeImage = findViewById(R.id.img_close);
        LinearLayout sendButton = findViewById(R.id.bt_ratingSend_btn);
        sendButton.setOnClickListener(view -> {
            PrefUtils.getInstance().putBoolean("isRateDialogShowKey", true);
            // For example, 5 stars goes to the store while 4 stars fails this check and goes to
            // feedback; the flag is written before the branch, so even a rejected 0-star press
            // marks the dialog as shown.
            if (rate_value > 4) {
                getRatingOnPlaystore(context);
                dismiss();
                // The timestamp goes both to the shared static field and to preferences so the
                // in-memory and persisted values agree.
                ScreenCodeGenerate.date_first_launch = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("date_first_launch_rate", ScreenCodeGenerate.date_first_launch);
            } else if (rate_value > 0) {
                FeedbackMail(context);
                dismiss();
                ScreenCodeGenerate.date_first_launch = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("date_first_launch_rate", ScreenCodeGenerate.date_first_launch);
            } else {
                new SnToast.Builder()
                        .context(context)
                        .type(Type.WARNING)
                        .cancelable(true)
                        .message(context.getResources().getString(R.string.select_5_star_rating))
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });

        // This initial label matches the zero-rating case the listener handles.
        ratingSend_txt.setText("Rate Us");
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.getInstance().putBoolean("isRateDialogShowKey", true);
                dismiss();
                ScreenCodeGenerate.date_first_launch = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("date_first_launch_rate", ScreenCodeGenerate.date_first_launch);
            }
        });
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                try {
                    // These thresholds mirror the send button, so the label names the action a
                    // press would take.
                    if (rating > 4) {
                        rate_value = rating;
                        ratingSend_txt.setText("Rate us on Google Play");
                    } else if (rating > 0) {
                        rate_value = rating;
                        ratingSend_txt.setText("Give Us Feedback");
                    } else if (rating == 0) {
                        rate_value = rating;
                        ratingSend_txt.setText("Rate Us");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Widens the window to the full screen width, with height following the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void getRatingOnPlaystore(Activity context) {
        try {
            String appPackageName = context.getPackageName();
            try {
                // The market URI opens the store app; when no app handles it,
                // ActivityNotFoundException falls back to the web page for the same package.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void FeedbackMail(Activity context){
        try {
            // The subject_email string is a format pattern that receives the app name.
            String Subject = String.format(context.getResources().getString(R.string.subject_email), context.getResources().getString(R.string.app_name));
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            Intent mailer = new Intent(Intent.ACTION_SEND);
            mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            mailer.putExtra(Intent.EXTRA_SUBJECT, Subject);
            // The mailto SENDTO intent serves only as selector, so the chooser lists email apps
            // while the SEND intent still carries the recipient and subject extras.
            mailer.setSelector(intent);
            context.startActivity(Intent.createChooser(mailer, context.getResources().getString(R.string.send_mail)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
