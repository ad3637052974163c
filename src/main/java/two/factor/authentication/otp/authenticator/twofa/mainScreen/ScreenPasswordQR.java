/*
 * Shows a QR image and its text for a value passed in the launching intent, and lets the user copy
 * or share that text. getDataValues fills str_pwdQrcode with either the URI string of a Parcelable
 * Token or a plain "qr_pass" string. It then draws the code at a size taken from the screen and
 * writes the text below it. The copy and share handlers later read the same str_pwdQrcode, so they
 * act on whatever getDataValues stored.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class ScreenPasswordQR extends AppCompatActivity {

    ImageView iv_back, iv_pwd_qr;
    TextView tv_pwd_uri;
    RelativeLayout rl_copy_qr_code, rl_share_qr_code;
    Intent intent;
    String str_pwdQrcode;
    Token token;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(this);

        AdvConstant.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_password_qr);

        // log event
        MainApplication.getInstance().LogFirebaseEvent("13", getClass().getSimpleName());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        // A VmPolicy built with no detect options replaces the current one, so no StrictMode VM
        // checks are active for the process.
        StrictMode.setVmPolicy(builder.build());


        iv_back = findViewById(R.id.iv_back);
        iv_pwd_qr = findViewById(R.id.iv_pwd_qr);
        rl_copy_qr_code = findViewById(R.id.rl_copy_qr_code);
        tv_pwd_uri = findViewById(R.id.tv_pwd_uri);
        rl_share_qr_code = findViewById(R.id.rl_share_qr_code);

        // Runs before the click listeners are set, so str_pwdQrcode is filled before copy or share
        // can read it.
        getDataValues();

        rl_copy_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_copyQrClick");

                // gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("text", str_pwdQrcode);

                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);

                // Confirmation toast near the bottom once the clip is on the clipboard.
                new SnToast.Builder()
                        .context(ScreenPasswordQR.this)
                        .type(Type.SUCCESS)
                        .cancelable(true)
                        .message("Text Copied")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });

        rl_share_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_shareQrClick");

                // Sends the same text as plain text through the system chooser titled "Share".
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String shareBody = str_pwdQrcode;
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share"));

            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void getDataValues() {
        intent = getIntent();
        // qr_token is checked first, so if both extras are present the token wins and qr_pass is
        // ignored. With neither extra, nothing is drawn and str_pwdQrcode stays null.
        if (intent.hasExtra("qr_token")) {

            token = intent.getParcelableExtra("qr_token");

            // The token is turned into its URI form, and that single string is both encoded and
            // shown.
            str_pwdQrcode = token.toUri(false).toString();

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // The QR side is three quarters of the shorter screen edge. On a 1080 x 2340 display,
            // 1080 * 3 / 4 = 810 pixels, and the integer division drops any fraction.
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;

            // The null second argument and the TEXT type encode the string as plain text in a
            // square of the computed size.
            QRGEncoder qrgEncoder = new QRGEncoder(
                    str_pwdQrcode, null,
                    QRGContents.Type.TEXT,
                    smallerDimension);
            // If encoding fails, the image view is left empty, but the text below is still set.
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                iv_pwd_qr.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            tv_pwd_uri.setText(str_pwdQrcode);
        } else if (intent.hasExtra("qr_pass")) {
            // Repeats the sizing and encoding above, with the raw string in place of a token URI.
            str_pwdQrcode = intent.getStringExtra("qr_pass");

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 3 / 4;

            QRGEncoder qrgEncoder = new QRGEncoder(
                    str_pwdQrcode, null,
                    QRGContents.Type.TEXT,
                    smallerDimension);
            try {
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                iv_pwd_qr.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            tv_pwd_uri.setText(str_pwdQrcode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen.
        finish();
    }
}
