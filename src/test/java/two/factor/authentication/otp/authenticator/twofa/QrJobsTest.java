/*
 * Adds tokens to the code list through the options of its add button, then checks the list. tapAdd
 * starts the chosen screen and keeps the request intent in a field. When that screen finishes,
 * backToList feeds its result code and data back to the list under that intent and polls until the
 * expected number of rows appears. Camera scans are simulated by calling the scanner view's result
 * callback. Gallery pictures come from MediaImages, a content provider registered under the
 * MediaStore authority, whose static file list is cleared before every test. QR pictures are drawn
 * with zxing into PNG files in the cache directory, so the app decodes real images.
 */
package two.factor.authentication.otp.authenticator.twofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.mainScreen.GoogleExportScreen;

/**
 * Adding tokens from QR codes, started from the code list as a user does ("+" then Scan QR or
 * Gallery). The camera's part is played by handing the scanner view a decoded result; pictures
 * are real PNGs with real QR codes, read by the app's own zxing code. Screens go to
 * target/screens/qr_*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobsTest {
    /**
     * A TOTP otpauth URI with the issuer and the account in its label; tests look for the account
     * part among the list's texts once it is added.
     */
    private static final String ALICE = "otpauth://totp/Example:alice@example.com?secret=JBFHX9CSUMMI2IFV&issuer=Example";

    private Activity list;
    private Intent request;

    @Before
    public void openTheCodeList() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so neither the scanner nor the picture grid stops
        // at a prompt; one test denies pictures on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers MediaImages as the MediaStore provider, so the app's picture queries land on
        // the test's file list.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        // The list is static and outlives a single test, so earlier pictures are removed here.
        MediaImages.files.clear();
        Glide.tearDown(); // thumbnails cached by an earlier test's picture ids
        // The code list is started fresh for each test and kept in list, which tapAdd and
        // backToList use.
        list = AppHost.start(new Intent(app, ScreenCodeGenerate.class));
    }

    @Test
    public void cameraScanOfAnOtpauthQrAddsTheTokenAndOtherTextKeepsTheScanner() throws Exception {
        Activity scan = tapAdd(R.id.tv_scanQR);
        show(scan, "qr_1_scanner");
        // A link that is not an otpauth URI must show the invalid dialog with its guide, while the
        // scanner stays open for another try.
        camera(scan, "https://example.com/just-a-link");
        Dialog invalid = ShadowDialog.getLatestDialog();
        assertTrue(invalid.isShowing());
        assertTrue(invalid.findViewById(R.id.rl_read_guide_scan).isShown());
        AppHost.screenshot(invalid.getWindow().getDecorView(), "qr_1_scan_invalid");
        assertFalse(scan.isFinishing());

        invalid.dismiss();
        AppHost.idle();
        // A valid URI finishes the scanner, and its result must add exactly one row.
        camera(scan, ALICE);
        backToList(scan, 1);
        assertTrue(show(list, "qr_1_scan_added").contains("alice@example.com"));
    }

    @Test
    public void galleryImageWithAnOtpauthQrAddsTheTokenAndOthersWarnThenHelp() throws Exception {
        // Added in this order, the note picture has id 1 and the account picture id 2. The grid is
        // expected to show them in that order.
        addPicture(qrPng("note.png", "remember the milk"));
        addPicture(qrPng("alice.png", ALICE));
        Activity pictures = tapAdd(R.id.tv_gallery);
        RecyclerView grid = grid(pictures, "qr_2_gallery");

        // A picture whose QR holds plain text first gets a toast, and a second try on it brings up
        // the help dialog. The grid screen stays open throughout.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Invalid Qr code", ShadowToast.getTextOfLatestToast());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && help.findViewById(R.id.btn_read).isShown());
        AppHost.screenshot(help.getWindow().getDecorView(), "qr_2_gallery_help");
        help.dismiss();
        assertFalse(pictures.isFinishing());

        // The account picture finishes the grid screen, with the token as its result.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        backToList(pictures, 1);
        assertTrue(show(list, "qr_2_gallery_added").contains("alice@example.com"));
    }

    @Test
    public void scannerGalleryButtonTakesAPictureFromTheSystemPicker() throws Exception {
        Activity scan = tapAdd(R.id.tv_scanQR);
        // Refusing access to pictures opens no picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        scan.findViewById(R.id.rl_gallery).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        shadowOf(scan).getNextStartedActivityForResult(); // the system's permission prompt
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A picked item that cannot be opened (deleted meanwhile) shows the invalid-QR dialog.
        scan.findViewById(R.id.rl_gallery).performClick();
        Intent picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The picked URI names a file that was never written. Opening it fails, so the invalid-QR
        // dialog must show with the scanner still open.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(scan.getCacheDir(), "gone.png"))));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).isShown());
        assertFalse(scan.isFinishing());
        scan.findViewById(R.id.rl_gallery).performClick();
        picker = shadowOf(scan).getNextStartedActivityForResult().intent;
        // The picker is an ACTION_CHOOSER; its result carries a file URI to a fresh PNG of the
        // account.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // the user picks a picture in the system picker
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPng("picked.png", ALICE))));
        backToList(scan, 1);
        assertTrue(show(list, "qr_3_picked_added").contains("alice@example.com"));
    }

    @Test
    public void googleExportWithTwoAccountsAddsBothWithTheirCodes() throws Exception {
        // RFC 6238 test keys; HOTP with SHA256, 8 digits and counter 1 gives the RFC's 46119246
        byte[] aliceKey = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        // The first account asks for algorithm 1, digits 1 and type 2. The test expects it to show
        // the SHA1, 6-digit, 30 s code that totp computes.
        String export = GoogleAuthInfoTest.export(
                GoogleAuthInfoTest.account(aliceKey, "Example:alice@example.com", "Example", 1, 1, 2, 0),
                GoogleAuthInfoTest.account("12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII), "bob", "Bank", 2, 2, 1, 1));

        Activity scan = tapAdd(R.id.tv_scanQR);
        camera(scan, export);
        backToList(scan, 2);
        // The time is read before the screenshot and again in the check, so the test passes even
        // when a 30 s step boundary falls between them. For example, 59,999 ms is step 1 and
        // 60,000 ms is step 2.
        long before = System.currentTimeMillis();
        List<String> texts = show(list, "qr_4_export_added");
        assertTrue(texts.toString(), texts.contains("alice@example.com")
                && (texts.contains(totp(aliceKey, before)) || texts.contains(totp(aliceKey, System.currentTimeMillis()))));
        assertTrue(texts.toString(), texts.contains("bob") && texts.contains("46119246"));

        // the same export as a picture in the gallery: both accounts are already there
        addPicture(qrPng("export.png", export));
        Activity pictures = tapAdd(R.id.tv_gallery);
        RecyclerView grid = grid(pictures, "qr_4_export_gallery");
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        backToList(pictures, 2);
        assertEquals(list.getString(R.string.toast_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_token_item)).getAdapter().getItemCount());
    }

    @Test
    public void menuGoogleExportOpensItsHowToAndBackReturns() throws Exception {
        // The Google export item of the code list's settings menu opens the how-to screen, whose
        // back icon finishes it.
        list.findViewById(R.id.iv_setting).performClick();
        Activity menu = AppHost.next(list);
        menu.findViewById(R.id.rl_google_export).performClick();
        Activity howTo = AppHost.next(menu);
        assertEquals(GoogleExportScreen.class, howTo.getClass());
        assertTrue(show(howTo, "qr_5_google_export").contains(howTo.getString(R.string.how_to_import_google_authenticator)));
        howTo.findViewById(R.id.imgBack).performClick();
        assertTrue(howTo.isFinishing());
    }

    /** "+" then one of its options; returns the screen that option starts for a result. */
    private Activity tapAdd(int option) {
        // The add button reveals its options. The chosen one starts a screen for a result, and
        // that request intent is kept for backToList.
        list.findViewById(R.id.fb_add).performClick();
        list.findViewById(option).performClick();
        request = shadowOf(list).getNextStartedActivityForResult().intent;
        return AppHost.start(request);
    }

    /** The picture grid, once the device's pictures are listed and their thumbnails shown. */
    private static RecyclerView grid(Activity pictures, String screen) throws Exception {
        RecyclerView grid = pictures.findViewById(R.id.rvGallery);
        // Waits up to 100 pauses, each with at least 30 ms of sleep, for the adapter to be set.
        // Then it waits again for the last row's thumbnail drawable, taking a screenshot after
        // each wait.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) pause();
        show(pictures, screen);
        ImageView last = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.imgGallery);
        for (int i = 0; i < 100 && last.getDrawable() == null; i++) pause();
        show(pictures, screen);
        return grid;
    }

    /** The camera's part: the decoder hands a decoded frame to the scanner view. */
    private static void camera(Activity scan, String text) {
        DecoratedBarcodeView view = scan.findViewById(R.id.camera_preview);
        // The view's private resultCallback field is read by reflection. It is handed a
        // zxing_decode_succeeded message carrying a QR result of the text, the kind of message the
        // decoder sends after a successful decode.
        Handler.Callback decoded = ReflectionHelpers.getField(view.getBarcodeView(), "resultCallback");
        decoded.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)));
    }

    /** The finished screen's result goes back to the list, which then shows the given number of tokens. */
    private void backToList(Activity from, int tokens) throws InterruptedException {
        // The screen must already be finishing. Its result code and intent are then delivered to
        // the list under the kept request.
        assertTrue(from.isFinishing());
        shadowOf(list).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        RecyclerView rv = list.findViewById(R.id.rv_token_item);
        // Polls until the adapter exists and holds at least the expected count, then demands the
        // exact count, so an extra row also fails.
        for (int i = 0; i < 100 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() < tokens); i++) pause();
        assertEquals(tokens, rv.getAdapter().getItemCount());
    }

    private static void pause() throws InterruptedException {
        // Runs queued main-thread work, then sleeps 30 ms so background loads can go on; 100
        // pauses give at least 3 s of sleep.
        AppHost.idle(20);
        Thread.sleep(30);
    }

    /** Draws the screen to target/screens/NAME.png and returns its texts. */
    private static List<String> show(Activity activity, String name) throws Exception {
        // Also prints the texts, so a failing run shows what the screen held.
        AppHost.screenshot(activity, name);
        List<String> texts = AppHost.texts(activity);
        System.out.println("screen " + name + ": " + texts);
        return texts;
    }

    /** TOTP (RFC 6238: SHA1, 6 digits, 30 s) at the given wall-clock time. */
    private static String totp(byte[] key, long millis) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        // The counter is the number of whole 30 s steps since the epoch, written as 8 big-endian
        // bytes; 59,000 ms gives step 1.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
        // The low 4 bits of the last byte pick an offset from 0 to 15. The four bytes there are
        // read big-endian and the sign bit is cleared; the value is then taken mod 1,000,000 and
        // zero-padded. A 31-bit value of 1,234,567,890 gives 567890, and 42 gives 000042.
        int offset = h[h.length - 1] & 15;
        return String.format(Locale.US, "%06d", (ByteBuffer.wrap(h, offset, 4).getInt() & 0x7fffffff) % 1000000);
    }

    /** Puts a picture into the device's picture store, where ScreenPictures looks for it. */
    private static void addPicture(File file) {
        MediaImages.files.add(file);
        // The id is the list size after adding, so the first picture gets 1, matching the i + 1
        // ids that query hands out.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaImages.files.size());
        // Opening that content URI streams the file anew each time; a missing file surfaces as
        // IllegalStateException.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A real PNG holding a real QR code of the text. */
    static File qrPng(String name, String text) throws Exception {
        // The 400 by 400 module matrix is copied into black and white pixels, 160,000 setPixel
        // calls. The bitmap is saved as a PNG under the given name in the cache directory,
        // replacing any file of that name.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's picture store (MediaStore images) as ScreenPictures queries it: ids and files. */
    public static class MediaImages extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the tests share one list; setup
         * clears it.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection and each row has four values, so
            // MatrixCursor throws unless the query asks for exactly four columns. The fourth
            // value, 1000 - i, falls for later files, so earlier ones carry the larger value.
            MatrixCursor cursor = new MatrixCursor(projection);
            // the images table only; no thumbnails are stored (Glide then reads the picture itself)
            for (int i = 0; i < files.size() && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); i++)
                cursor.addRow(new Object[]{i + 1, files.get(i).getPath(), files.get(i).getName(), 1000 - i});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only: inserts return null, and deletes and updates touch no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
