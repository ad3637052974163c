/*
 * Lets the user pick a photo from the device's image store and reads a QR code from it to import
 * authenticator accounts. Once media permission is held, a single worker thread queries image IDs
 * newest first and turns them into content URIs in imageUris, and the UI thread then hands that
 * list to a grid adapter. A tapped cell's index selects the same URI, which is downsampled,
 * decoded with ZXing and checked for an "otpauth:" or "otpauth-" prefix. An accepted code is
 * returned to the caller through the result intent and the screen finishes. Any other outcome
 * feeds a counter that alternates between a warning toast and a help dialog.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterGallery;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.googleqrexport.GoogleAuthInfo;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;

public class ScreenPictures extends AppCompatActivity implements AdapterGallery.ItemClickListener {
    ImageView ivBack;
    /**
     * Only the _ID column is read back; each row's ID is appended to the external images URI to
     * build the item's content URI.
     */
    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    /**
     * Filled on the worker thread and read by index in onClick, so grid positions map straight to
     * entries here.
     */
    ArrayList<Uri> imageUris;
    AdapterGallery galleryAdapter;
    RecyclerView rvGallery;
    ContentResolver contentResolver;
    /**
     * A single thread keeps the gallery query off the UI thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    Dialog inValidDialog;
    /**
     * Counts failed picks since the help dialog last appeared; it cycles between 0 and 1.
     */
    int inValidSelect = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language, screenshot flag and theme are applied before super.onCreate and setContentView
        // so the inflated layout picks them up.
        AdvConstant.setLanguage(ScreenPictures.this);
        AdvConstant.ScreenShotFlagSet(ScreenPictures.this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_pictures);
        MainApplication.getInstance().LogFirebaseEvent("5",ScreenPictures.this.getClass().getSimpleName());

        ivBack = findViewById(R.id.iv_back);
        rvGallery = findViewById(R.id.rvGallery);

        // Tablets get a five-column grid and phones get four.
        if (AdvConstant.isTablet(ScreenPictures.this)) {
            rvGallery.setLayoutManager(new GridLayoutManager(ScreenPictures.this, 5));
        } else {
            rvGallery.setLayoutManager(new GridLayoutManager(ScreenPictures.this, 4));
        }



        ivBack.setOnClickListener(v -> onBackPressed());

        initInValidScan();

        contentResolver = getContentResolver();
        imageUris = new ArrayList<>();
        // Without permission the query waits for onRequestPermissionsResult; otherwise images load
        // at once.
        if (!check_Media_Permission()) {
            request_Media_Permission();
        } else {
            loadImages();
        }


    }

    private void loadImages() {
        executorService.execute(() -> {
            // Sorting by DATE_ADDED descending puts the newest photos first in the grid; a null
            // cursor leaves the list empty.
            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri pic = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    imageUris.add(pic);
                }
                cursor.close();
            }

            runOnUiThread(() -> {
                // An empty result sets no adapter and no click listener, so the grid stays blank
                // and onClick cannot fire.
                if (!imageUris.isEmpty()) {
                    galleryAdapter = new AdapterGallery(ScreenPictures.this, imageUris);
                    rvGallery.setAdapter(galleryAdapter);
                    galleryAdapter.setClickListener(this);
                }
            });
        });
    }

    /**
     * The help dialog is built once and reused; its button opens the account guide and then closes
     * the dialog.
     */
    private void initInValidScan() {
        inValidDialog = new Dialog(ScreenPictures.this);
        inValidDialog.setContentView(R.layout.dialog_help);
        inValidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout btnRead = inValidDialog.findViewById(R.id.btn_read);
        btnRead.setOnClickListener(view -> {
            Intent in = new Intent(ScreenPictures.this, ScreenAccountGuide.class);
            startActivity(in);
            inValidDialog.dismiss();
        });
    }

    @Override
    public void onClick(View view, int position) {
        try {
            // The adapter shares imageUris, so the clicked position indexes directly into it.
            Uri qrCodeUri = imageUris.get(position);
            // Opening and closing a stream first separates an unreadable URI, which gets a plain
            // toast, from an image that holds no QR code.
            if (isUriAccessible(qrCodeUri)) {

                // For example, a 4000x3000 photo is sampled by 2 and decoded at 2000x1500, which
                // bounds memory before the pixel copy in decodeBitmap.
                Bitmap smallBMP = decodeSampledBitmapFromUri(qrCodeUri, 800, 800); // Max width and height

                if (smallBMP != null) {
                    String qrCode = decodeBitmap(smallBMP);
                    // The bitmap is recycled as soon as its text is read, because the pixels are
                    // no longer needed.
                    smallBMP.recycle();
                    if (qrCode != null) {
                        // The text must be longer than the 8-character prefix; a code of exactly 8
                        // characters counts as invalid.
                        if (qrCode.length() > 8) {
                            String qr_otpauth = qrCode.substring(0, 8);
                            Log.e("onClick", "onClick: " + qr_otpauth);

                            if (qr_otpauth.equals(new String(new char[]{'o', 't', 'p', 'a', 'u', 't', 'h', '-'}))) {
                                // An "otpauth-" prefix marks an export payload. The flag is set
                                // before the parse attempt. Each account goes on the bus as its
                                // own otpauth URI; a parse failure is only logged, and then the
                                // raw text is still returned.
                                ScreenBarcodeScan.isGoogleExport = true;
                                try {
                                    for (GoogleAuthInfo info : GoogleAuthInfo.parseExportUri(qrCode)) {
                                        MainApplication.getBus().post(new CodeCodeEvent(info.getUri()));
                                    }
                                    qrCode = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both accepted prefixes return RESULT_OK and close this screen.
                                // "ExtraQr" holds the QR text, or null once the export's accounts
                                // are on the bus.
                                Intent in = new Intent();
                                in.putExtra(ScreenBarcodeScan.EXTRA_QR, qrCode);
                                setResult(RESULT_OK, in);
                                finish();

                            } else if (qr_otpauth.equals(new String(new char[]{'o', 't', 'p', 'a', 'u', 't', 'h', ':'}))) {
                                Intent in = new Intent();
                                in.putExtra(ScreenBarcodeScan.EXTRA_QR, qrCode);
                                setResult(RESULT_OK, in);
                                finish();

                            } else {
                                showInvalidQrMessage();
                            }

                        } else {
                            showInvalidQrMessage();

                        }

                    } else {
                        showInvalidQrMessage();

                    }
                } else {
                    showInvalidQrMessage();

                }

            } else {
                Toast.makeText(this, "Unable to access the image", Toast.LENGTH_SHORT).show();
            }
        }catch (IOException e) {
            // An IOException from the sampled decode is rethrown unchecked instead of being shown
            // as an invalid QR.
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns true only when the resolver yields a non-null stream; a missing file or an error
     * while closing gives false.
     */
    private boolean isUriAccessible(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            boolean isAccessible = inputStream != null;
            if (inputStream != null) {
                inputStream.close();
            }
            return isAccessible;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes in two passes over two separate streams: the first with inJustDecodeBounds reads
     * only the dimensions, and the second decodes the pixels at the chosen sample size.
     */
    private Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }

        // The sample size depends on outWidth and outHeight, which the bounds-only pass has just
        // filled in.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        inputStream = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            inputStream.close();
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the requested
     * size; images already within bounds stay at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // For 1000x900 against 800x800, the halves are 500 and 450, and 450 is below 800, so
            // the loop never runs and the size stays 1.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the decoded text, or null when ZXing finds no readable barcode in any format it
     * supports.
     */
    private String decodeBitmap(Bitmap bitmap) {
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every ARGB pixel row by row, with the stride equal to the width, into the array
        // that RGBLuminanceSource expects.
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        BinaryBitmap binBMP = new BinaryBitmap(new HybridBinarizer(source));
        Reader reader = new MultiFormatReader();
        String data = null;
        try {
            // Any decode exception, such as no code found, is logged and leaves data null.
            data = reader.decode(binBMP).getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Failures alternate: the first, third and later odd attempts show a warning toast, and every
     * second attempt opens the help dialog and resets the count.
     */
    private void showInvalidQrMessage() {
        inValidSelect++;
        if (inValidSelect == 2) {
            inValidDialog.show();
            inValidSelect = 0;
        } else {
            new SnToast.Builder()
                    .context(ScreenPictures.this)
                    .type(Type.WARNING)
                    .cancelable(true)
                    .message("Invalid Qr code")
                    .gravity(Gravity.BOTTOM)
                    .build();
        }

    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker thread ends with the screen; a query already running still finishes.
        executorService.shutdown();
    }


    /**
     * From Android 13 the screen needs READ_MEDIA_IMAGES; earlier versions need both the read and
     * the write external storage permissions.
     */
    private boolean check_Media_Permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(ScreenPictures.this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(ScreenPictures.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ScreenPictures.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Both branches use request code 1, which onRequestPermissionsResult matches.
     */
    private void request_Media_Permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(ScreenPictures.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 1);
        } else {
            ActivityCompat.requestPermissions(ScreenPictures.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is checked: READ_MEDIA_IMAGES on Android 13 and later,
            // READ_EXTERNAL_STORAGE before that.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                new SnToast.Builder()
                        .context(ScreenPictures.this)
                        .type(Type.WARNING)
                        .cancelable(true)
                        .message("Permission denied")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        }
    }

}
