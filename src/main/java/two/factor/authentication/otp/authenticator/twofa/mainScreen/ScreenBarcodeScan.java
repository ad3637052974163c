/*
 * Reads an OTP setup QR code, either from the live camera or from an image picked from the
 * gallery, and hands its text back to the caller as a result extra under EXTRA_QR. clickListener
 * starts the scanner when camera permission is already held and wires the gallery, guide and back
 * buttons. onResume starts the scanner again each time the screen returns, and onPause, onStop and
 * onDestroy pause the preview. Camera results go through handleResult, which accepts "otpauth:"
 * URIs, posts each account of an "otpauth-" export on the app bus, and shows dialog_invalid for
 * anything else. Gallery images are decoded with ZXing in onActivityResult, and an unreadable
 * image shows dialog.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.IOException;
import java.io.InputStream;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.googleqrexport.GoogleAuthInfo;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;

public class ScreenBarcodeScan extends ScreenBaseAct {
    private DecoratedBarcodeView camera_preview;
    private static final String TAG = "TAG";
    /**
     * Read in clickListener and added to each "scan_code" analytics event. It stays null if the
     * lookup throws.
     */
    private String android_id;
    ImageView iv_back;
    /**
     * Key of the scanned text in the result intent passed to setResult.
     */
    public static final String EXTRA_QR = "ExtraQr";
    RelativeLayout rl_gallery;
    TextView tv_read_guide;
    /**
     * dialog is shown for gallery images that cannot be read. dialog_invalid is shown for camera
     * scans that are not recognised, and closing it restarts the scanner.
     */
    Dialog dialog;
    Dialog dialog_invalid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so they are in place before the layout
        // is inflated.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_barcode_scan);
        MainApplication.getInstance().LogFirebaseEvent("3", getClass().getSimpleName());
        iv_back = findViewById(R.id.iv_back);
        camera_preview = findViewById(R.id.camera_preview);
        rl_gallery = findViewById(R.id.rl_gallery);
        tv_read_guide = findViewById(R.id.tv_read_guide);
        clickListener();
        invalidQRdialogInit();
        invalidDialogInit();
    }

    private void clickListener() {
        try {
            this.android_id = Settings.Secure.getString(getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing reacts to request code 1 in onRequestPermissionsResult. After a grant, the
        // scanner is started from onResume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initializeScanner();
        } else {
            // Request code 1 is the camera's; requestMediaPermission uses 2, and
            // onRequestPermissionsResult tells the two apart by that code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

        rl_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_galleryClick");
                // When permission is missing, the gallery opens later from
                // onRequestPermissionsResult under request code 2.
                if (!checkMediaPermission()) {
                    requestMediaPermission();
                } else {
                    openGalleryView();
                }
            }
        });

        tv_read_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_readGuideClick");
                Intent intent = new Intent(ScreenBarcodeScan.this, ScreenAccountGuide.class);
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void invalidQRdialogInit() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_invalid_qr);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        RelativeLayout btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void invalidDialogInit() {
        dialog_invalid = new Dialog(this);
        dialog_invalid.setContentView(R.layout.dailog_scan_invalid);
        dialog_invalid.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout rl_read_guide_scan = dialog_invalid.findViewById(R.id.rl_read_guide_scan);
        rl_read_guide_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), getClass().getSimpleName() + "btn_dialog_readguideClick");
                Intent intent = new Intent(ScreenBarcodeScan.this, ScreenAccountGuide.class);
                startActivity(intent);
                dialog_invalid.dismiss();
            }
        });
        LinearLayout rl_contact_us = dialog_invalid.findViewById(R.id.rl_contact_us);
        rl_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4", getClass().getSimpleName(), getClass().getSimpleName() + "btn_dialog_contactClick");
                callContactUsMethod();
                dialog_invalid.dismiss();
            }
        });
        // Every way of closing this dialog, whether a button or cancelling it, runs
        // initializeScanner so the user can scan again after an unrecognised code.
        dialog_invalid.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                initializeScanner();
            }
        });
    }

    /**
     * Forwards each decoded barcode to handleResult.
     */
    BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            handleResult(barcodeResult);
        }
    };

    /**
     * Called from clickListener, onResume and the dismissal of dialog_invalid, so it can run many
     * times. Each call registers the callback again and resumes the preview.
     */
    private void initializeScanner() {
        camera_preview.setStatusText("Place a QR code inside the viewfinder");
        camera_preview.decodeContinuous(barcodeCallback);
        camera_preview.initializeFromIntent(getIntent());
        camera_preview.resume();
        camera_preview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    camera_preview.resume();
                } else {
                    camera_preview.pause();
                }
            }
        });

        // This last decode call leaves the view in single-scan mode, so decoding stops after one
        // result until initializeScanner runs again.
        camera_preview.decodeSingle(barcodeCallback);
    }

    /**
     * Static flag set true only in the export branch of handleResult and never reset in this
     * class.
     */
    public static boolean isGoogleExport;

    public void handleResult(BarcodeResult barcodeResult) {
        // The result's string form is used as the scanned text.
        String text = barcodeResult.toString();
        // Check if the QR code data is valid
        if (text.length() < 8) {
            Log.e(TAG, "QR Code data is too short: " + text);
            dialog_invalid.show();
            return;
        }
        String substring = text.substring(0, 8);
        Log.e(TAG, "handleResult: " + substring);
        if (substring.equals("otpauth-")) {
            isGoogleExport = true;
            try {
                // Each account goes on the bus as its own otpauth URI, and the raw export is not
                // returned. A parse failure is only printed, so the text is still returned below.
                for (GoogleAuthInfo info : GoogleAuthInfo.parseExportUri(text)) {
                    MainApplication.getBus().post(new CodeCodeEvent(info.getUri()));
                }
                text = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When parsing succeeded, text is null here, so the caller receives a null EXTRA_QR
            // because the accounts already went over the bus.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_QR, text);
            setResult(RESULT_OK, intent);
            // finish only schedules the close, so the analytics event below still runs.
            finish();
            try {
                MainApplication.getInstance().clickLogFirebaseEvent("scan_code", getClass().getSimpleName(), "Device Id ==> " + android_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (substring.equals("otpauth:")) {
            if (text.length() < 7) {
                Log.e(TAG, "QR Code data is too short for otpauth: " + text);
                dialog_invalid.show();
                return;
            }
            String scheme = text.substring(0, 7);
            if (!scheme.equals("otpauth")) {
                dialog_invalid.show();
            } else {
                // A valid otpauth URI is returned whole for the caller to parse.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_QR, text);
                setResult(RESULT_OK, intent);
                finish();

                try {
                    MainApplication.getInstance().clickLogFirebaseEvent("scan_code", getClass().getSimpleName(), "Device Id ==> " + android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any other content, such as a web link, shows dialog_invalid.
            dialog_invalid.show();
        }
    }

    /**
     * Request code 99 ties this picker to the check in onActivityResult.
     */
    void openGalleryView() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.CATEGORY_OPENABLE, true);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select the image with the QR Code"), 99);
    }

    private String decodeBitmap(final Bitmap bitmap) {

        // One ARGB int per pixel, read with a stride of the bitmap width. For example, a 400×400
        // image fills 160000 ints.
        final int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        final RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);

        // HybridBinarizer turns the luminance values into the black-and-white matrix that the
        // reader decodes.
        final BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        // MultiFormatReader tries every format it supports, not only QR. It returns null here when
        // nothing is found, and the caller then shows dialog.
        final Reader reader = new MultiFormatReader();
        try {
            return reader.decode(binaryBitmap).getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint({"QueryPermissionsNeeded", "HardwareIds"})
    private void callContactUsMethod() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "\nWrite your issue here.....\n" + "\nPlease do not remove this portion because this will help to identify technical issues.\n" + "\nProduct Name:  " + getString(R.string.app_name) + "\n\nApplication Version:  28" + "\nOperating System Version  : Android " + Build.VERSION.RELEASE + "\nPhone Model : " + Build.MODEL);
            intent.setType("text/html");
            intent.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (Exception e) {

        }
    }

    /**
     * It must check the same permission that requestMediaPermission asks for. That is
     * READ_MEDIA_IMAGES from API 33 on and READ_EXTERNAL_STORAGE below it.
     */
    private boolean checkMediaPermission() {
        if ((Build.VERSION.SDK_INT >= 33)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestMediaPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the media request is handled here. A camera grant under code 1 takes effect through
        // onResume.
        if (requestCode == 2) {
            // Only a granted media permission opens the gallery. An empty grantResults array means
            // the permission request was interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryView();
            }
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick returns no intent or no data, so nothing happens and the screen stays
        // open.
        if (requestCode == 99 && intent != null && intent.getData() != null) {
            final Uri data = intent.getData();
            // try-with-resources closes the stream whether decoding succeeds or fails.
            try (InputStream in = this.getContentResolver().openInputStream(data)) {
                // decodeStream returns null when the file is not a decodable image. That case
                // shows dialog below.
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    final String qrText = this.decodeBitmap(bitmap);
                    // Gallery text is returned as is, without the prefix checks that handleResult
                    // applies to camera scans.
                    if (qrText != null) {
                        final Intent resultIntent = new Intent();
                        resultIntent.putExtra(EXTRA_QR, qrText);
                        this.setResult(RESULT_OK, resultIntent);
                        this.finish();
                    } else {
                        dialog.show();
                    }
                } else {
                    dialog.show();
                }
            } catch (final IOException ex) {
                // An item that cannot be opened, such as a deleted one, is reported as unreadable.
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        // This runs after onCreate on first start and again after the permission dialog or the
        // gallery closes, so the scanner is always restarted here.
        super.onResume();
        initializeScanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here releases the camera preview while the screen is not in front.
        camera_preview.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera_preview.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        camera_preview.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
