/*
 * Shows one token as a QR image and as its URI text, and lets the user copy or share that URI.
 * onCreate reads a Token parcel from the launching intent under the key "qr_token", turns it into
 * a string with toUri(false), and encodes that string as a square bitmap sized from the screen.
 * The copy and share handlers rebuild the same string from the token field on each click rather
 * than reading str_barcode_uri. If the extra is absent, no QR or text is set and the views keep
 * what the layout gives them.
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
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class ScreenCodesQR extends ScreenBaseAct {
    RelativeLayout rl_copy_barcode;
    RelativeLayout rl_share_barcode;
    TextView tv_barcode_uri;
    Intent intent;
    Token token;
    String str_barcode_uri;
    ImageView iv_back,iv_qrcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate and setContentView, so whatever they set is
        // already in place when the layout is inflated.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_codes_qr);

        MainApplication.getInstance().LogFirebaseEvent("18", getClass().getSimpleName());

        // A VmPolicy built with no detect options replaces the process-wide VM policy, so no
        // VM-policy checks are active from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        iv_back = findViewById(R.id.iv_back);
        iv_qrcode = findViewById(R.id.iv_qrcode);
        tv_barcode_uri = findViewById(R.id.tv_barcode_uri);
        rl_copy_barcode = findViewById(R.id.rl_copy_barcode);
        rl_share_barcode = findViewById(R.id.rl_share_barcode);

        intent = getIntent();
        if (intent != null && intent.hasExtra("qr_token")) {
            token = intent.getParcelableExtra("qr_token");
            try {
                if (token != null) {
                    // This is the same toUri(false) call the copy and share handlers make, so the
                    // QR, the shown text and the copied or shared string all match.
                    str_barcode_uri = token.toUri(false).toString();
                    WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = manager.getDefaultDisplay();
                    Point point = new Point();
                    display.getSize(point);
                    int width = point.x;
                    int height = point.y;
                    // The QR side is three quarters of the shorter screen edge. For a 1080 by 2340
                    // display the minimum is 1080, and 1080 * 3 / 4 = 810 pixels. Multiplying
                    // before dividing keeps the integer math from losing precision early.
                    int dimen = width < height ? width : height;
                    dimen = dimen * 3 / 4;

                    // The null argument passes no extra bundle, and the TEXT type encodes the URI
                    // string as plain text.
                    QRGEncoder qrgEncoder = new QRGEncoder(str_barcode_uri, null, QRGContents.Type.TEXT, dimen);
                    // Setting Bitmap to ImageView
                    try {
                        Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                        iv_qrcode.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        // Handle WriterException
                        e.printStackTrace();
                    }
                    // The text is set after the bitmap attempt, and a WriterException is caught
                    // just above, so the URI still shows when encoding fails. Any other exception
                    // skips it.
                    tv_barcode_uri.setText(str_barcode_uri);
                }

            } catch (Exception ignored) {
            }
        }

        rl_copy_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", ScreenCodesQR.this.getClass().getSimpleName(), ScreenCodesQR.this.getClass().getSimpleName() + "btn_copybarcodeclick");
                ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The label "text" only describes the clip; the copied content is the token URI.
                ClipData clipData = ClipData.newPlainText("text", token.toUri(false).toString());
                clipboardManager.setPrimaryClip(clipData);
                new SnToast.Builder()
                        .context(ScreenCodesQR.this)
                        .type(Type.SUCCESS)
                        .cancelable(true)
                        .message("Text Copied")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });

        rl_share_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", ScreenCodesQR.this.getClass().getSimpleName(), ScreenCodesQR.this.getClass().getSimpleName() + "btn_sharebarcodeclick");
                // The string is rebuilt from the token field. An empty result shows the error
                // toast instead of opening the chooser.
                String qrData = token.toUri(false).toString();
                if (qrData != null && !qrData.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, qrData);
                    // createChooser makes the system show an app picker every time instead of
                    // using a remembered default.
                    startActivity(Intent.createChooser(intent, "Share"));
                } else {
                    Toast.makeText(ScreenCodesQR.this, "Error: Unable to generate QR code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed gives the same handling as the system back action.
                onBackPressed();
            }
        });
    }

}
