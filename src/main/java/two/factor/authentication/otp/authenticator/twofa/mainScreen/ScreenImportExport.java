/*
 * Exports all stored tokens to a JSON file the user picks, and imports tokens from a chosen file.
 * Both actions need a lifetime purchase or a subscription; other users are sent to ScreenPurchase.
 * Export checks media permission, shows a loading dialog, builds a JSONArray from the database,
 * names the file with a timestamp and opens the system save dialog under request 101;
 * onActivityResult then writes the array to the returned URI. Import opens a content picker under
 * request 100, parses the file as a JSON array and posts one CodeCodeEvent per entry on the
 * application bus. The pending array and the loading dialog are kept in fields because the save
 * result arrives in a separate callback.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.utils.BackgroundTask;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class ScreenImportExport extends AppCompatActivity {

    RelativeLayout ExportFileBtn, ImportFileBtn;
    ImageView ic_back;
    String strCurrentDbPath, strBackupDbPath;
    CustomDatabaseClass customDatabaseClass;
    String strTimestampedFileName;
    /**
     * Set in onPostExecute just before the save dialog opens and read in the 101 branch of
     * onActivityResult. A freshly created instance has it null, which is how that branch writes
     * nothing.
     */
    JSONArray exportJsonArray;
    AdPrefClass adPrefClass;
    /**
     * Shown when export starts. It is dismissed by write_JsonTo_File after a save, or by
     * onActivityResult when the save gives no usable result.
     */
    Dialog dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdvConstant.setLanguage(this);
        AdvConstant.setTheme();
        AdvConstant.ScreenShotFlagSet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_emport_export);

        MainApplication.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());

        strCurrentDbPath = CustomDatabaseClass.DIRECTORY_DATABASE_FILE_NAME.toString();

        strBackupDbPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/tokens.db";

        customDatabaseClass = new CustomDatabaseClass(this);

        adPrefClass = new AdPrefClass(getApplicationContext());

        ExportFileBtn = findViewById(R.id.btnExportFile);

        ImportFileBtn = findViewById(R.id.btnImportFile);

        ic_back = findViewById(R.id.ic_back);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ExportFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase check comes first, so the media permission is only looked at for
                // paying users.
                if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
                    if (!check_Media_Permission()) {
                        // The export does not start by itself after this request, because
                        // onRequestPermissionsResult only warns on denial. Once permission is
                        // granted, the user taps export again.
                        request_Media_Permission();
                    } else {
                        // The "Token" preference flag gates export. When it is false, no save
                        // dialog opens and an error toast is shown instead.
                        if (adPrefClass.getBooleanSharedPreferences("Token")) {
                            exportTokenData();
                        } else {
                            new SnToast.Builder()
                                    .context(ScreenImportExport.this)
                                    .type(Type.ERROR)
                                    .cancelable(true)
                                    .message("There is no data for uploading")
                                    .gravity(Gravity.BOTTOM)
                                    .build();
                        }
                    }
                } else {
                    Intent intent = new Intent(ScreenImportExport.this.getApplicationContext(), ScreenPurchase.class);
                    startActivity(intent);
                }

            }
        });

        ImportFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdvConstant.isLifeTimePurchase() || AdvConstant.isSubScribe()) {
                    Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    chooseFile.setType("*/*");
                    startActivityForResult(chooseFile, 100);
                } else {
                    Intent intent = new Intent(ScreenImportExport.this.getApplicationContext(), ScreenPurchase.class);
                    startActivity(intent);
                }


            }
        });
    }

    private void exportTokenData() {
        dialogLoading = new Dialog(ScreenImportExport.this);
        dialogLoading.setContentView(R.layout.dialog_loding);
        dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogLoading.setCancelable(true);
        dialogLoading.show();
        // The database is read and the array built here, on the calling thread, before the task
        // starts; the anonymous task captures this local.
        JSONArray jsonArray = convert_OTPAuth_UriListToJSON(customDatabaseClass.receiveAllTokensFromDb());
        BackgroundTask backgroundTask = new BackgroundTask(ScreenImportExport.this) {
            @Override
            public void doInBackground() {
                // The pattern yyyyMMdd_HHmmss gives eight date digits, an underscore and six time
                // digits, so two exports in the same second get the same suggested name.
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String strTimeStamp = format.format(date);
                strTimestampedFileName = "iwaspAuthenticator__" + strTimeStamp + ".json";
            }

            @Override
            public void onPostExecute() {
                // The user picks where the export is saved, in the system's save dialog, so the
                // secrets are not put in the shared Downloads folder unasked. Import reads the file
                // back through its picker.
                exportJsonArray = jsonArray;
                Intent saveFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                saveFile.addCategory(Intent.CATEGORY_OPENABLE);
                saveFile.setType("application/json");
                saveFile.putExtra(Intent.EXTRA_TITLE, strTimestampedFileName);
                // Request code 101 sends the picked URI to the write branch of onActivityResult.
                // The title is only a suggested name that the user can change.
                startActivityForResult(saveFile, 101);
            }
        };
        backgroundTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is checked first and returns in every case, so a save result is never
        // treated as an import.
        if (requestCode == 101) {
            // A screen recreated while the save dialog was open (the phone turned) has lost the
            // export it was saving; it writes nothing, and export can be tapped again.
            if (resultCode == RESULT_OK && data != null && exportJsonArray != null) {
                write_JsonTo_File(exportJsonArray, data.getData(), getApplicationContext(), dialogLoading);
            } else if (dialogLoading != null) {
                dialogLoading.dismiss();
            }
            return;
        }
        // A file picker closed without a choice imports nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        ContentResolver contentResolver = getContentResolver();
        InputStream inputStream;
        try {
            inputStream = contentResolver.openInputStream(data.getData());
            // try-with-resources closes the reader, and the stream under it, whether reading
            // succeeds or throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks and the lines are joined with no separator. Valid
                // JSON stays valid because raw breaks can only sit between tokens: ["a", then "b"]
                // on the next line becomes ["a","b"].
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String jsonString = stringBuilder.toString();

                // Each entry is a token URI that is handed over for import
                JSONArray jsonArray = new JSONArray(jsonString);
                // Entries are posted in file order. A JSONException from parsing happens before
                // any post, but one from getString stops the loop after the earlier entries were
                // already posted.
                for (int index = 0; index < jsonArray.length(); index++) {
                    String tokenUriString = jsonArray.getString(index);
                    MainApplication.getBus().post(new CodeCodeEvent(tokenUriString));
                }
                // This dialog only means that every entry was posted on the bus; what the
                // subscribers do with each URI is not checked here.
                show_Dialog(ScreenImportExport.this, "Data Import Successfully", "Import Successful");
            } catch (IOException e) {
                show_Dialog(ScreenImportExport.this, "Data Import Error", "Import Error");
                e.printStackTrace();
            }
        } catch (Exception e) {
            show_Dialog(ScreenImportExport.this, "Data Import Error", "Import Error");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The array holds the Token objects themselves. Their text form is decided when
     * write_JsonTo_File calls jsonArray.toString(), and that text is what import reads back with
     * getString. An empty token list gives [].
     */
    private JSONArray convert_OTPAuth_UriListToJSON(List<Token> allTokenDbModels) {
        JSONArray jsonArray = new JSONArray();
        for (Token tokenModel : allTokenDbModels) {
            jsonArray.put(tokenModel);
        }
        return jsonArray;
    }

    private void write_JsonTo_File(JSONArray jsonArray, Uri fileUri, Context context, Dialog dialog) {
        try {
            try (OutputStream outputStream = getContentResolver().openOutputStream(fileUri)) {
                // The whole array is serialized in memory and written in one call; getBytes uses
                // the platform default charset.
                outputStream.write(jsonArray.toString().getBytes());
            }
            Log.e("ImportExportActivity", "writeJsonToFile: " + fileUri);
            // The loading dialog is dismissed on both success and IOException, before the result
            // dialog is shown.
            dialog.dismiss();
            show_Dialog(ScreenImportExport.this, "Data export successfully", "Export");
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            show_Dialog(ScreenImportExport.this, "Something went wrong, Please try again", "Export");
            Log.e("ImportExportActivity", "writeJsonToFile: " + e.getMessage());
        }
    }

    /**
     * The dialog is not cancelable, so Ok is the only way to close it.
     */
    public void show_Dialog(Activity activity, String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setNegativeButton(
                "Ok",
                (dialog, which) -> {
                    dialog.cancel();
                });
        builder.create().show();
    }


    private boolean check_Media_Permission() {
            // Android 13 and later check only READ_MEDIA_IMAGES. Earlier versions need both read
            // and write external storage granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ;
            } else {
                return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }
        }

        private void request_Media_Permission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Request code 1 matches the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1) {
                // Only the first result is examined, so on older Android a granted read with a
                // denied write shows no warning.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new SnToast.Builder()
                            .context(ScreenImportExport.this)
                            .type(Type.WARNING)
                            .cancelable(true)
                            .message("Permission Denied")
                            .gravity(Gravity.BOTTOM)
                            .build();
                }
            }
        }
    }
