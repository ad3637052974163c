/*
 * Fetches a list of rows from the server and shows it in a searchable list. onCreate shows a
 * loading dialog, then either starts the asynchronous Retrofit request or, when offline, dismisses
 * the dialog and shows a warning toast. A successful response replaces the contents of arrayLists
 * and installs a new AdapterSocialList. Any error status, failed call or exception while handling
 * the response dismisses the dialog and shows an error toast. Each edit of the search field
 * filters arrayLists by the first string of each row and hands the result to the adapter.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterSocialList;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.InternetConnection;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.model.ModelAppList;
import two.factor.authentication.otp.authenticator.twofa.network.APIBaseClient;
import two.factor.authentication.otp.authenticator.twofa.network.InterfaceAPI;

public class ScreenAccountGuide extends AppCompatActivity {

    ImageView iv_back;
    EditText edt_search;
    RecyclerView rv_socialList;
    AdapterSocialList adapterSocialList;
    /**
     * Holds every fetched row, each a list of strings whose first entry is what the search
     * matches. Filtering builds a new list and never removes rows from this one. An empty query
     * therefore matches every row, because any string contains "", and clearing the search shows
     * the full list again.
     */
    ArrayList<ArrayList<String>> arrayLists;
    /**
     * Loading dialog. It is dismissed on success, on each failure path, and at once when there is
     * no connection.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_account_guide);


        // Logs an analytics event that carries this screen's class name.
        MainApplication.getInstance().LogFirebaseEvent("7", getClass().getSimpleName());

        // The dialog is created before the connectivity check so that the offline branch has a
        // dialog to dismiss.
        dialogInit();
        iv_back = findViewById(R.id.iv_back);
        edt_search = findViewById(R.id.edt_search);
        rv_socialList = findViewById(R.id.rv_socialList);
        rv_socialList.setHasFixedSize(true);
        rv_socialList.setLayoutManager(new LinearLayoutManager(this));
        // The list exists before the request starts, because both the response callback and the
        // search watcher read it.
        arrayLists = new ArrayList<>();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The request is sent only when connected. Offline, the list stays empty, so searching
        // finds nothing and the adapter is never set.
        if (InternetConnection.isConnected()) {
            getSocialList();
        } else {
            dialog.dismiss();
            new SnToast.Builder()
                    .context(this)
                    .type(Type.WARNING)
                    .cancelable(true)
                    .message("No Internet Connection")
                    .gravity(Gravity.BOTTOM)
                    .build();
        }

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Case-insensitive substring match on each row's first entry. For example, the
                // query "GIT" matches a row starting "GitHub", since both sides are lowercased.
                // Each row needs at least one entry, or get(0) throws.
                ArrayList<ArrayList<String>> filteredList = new ArrayList<>();
                for (int i = 0; i < arrayLists.size(); i++) {
                    if (arrayLists.get(i).get(0).toLowerCase().contains(editable.toString().toLowerCase())) {
                        filteredList.add(arrayLists.get(i));
                    }
                }
                // The adapter is null until a response succeeds, so typing before then filters
                // nothing.
                if (rv_socialList.getAdapter() != null) {
                    ((AdapterSocialList) rv_socialList.getAdapter()).filter(filteredList);
                }
            }
        });
    }

    /**
     * Builds and shows the loading dialog, unless the activity is already finishing.
     */
    private void dialogInit() {
        if (!isFinishing()) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_loding);
            // A transparent window background leaves only the dialog layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A cancelable dialog lets the user close it with back while the request is still
            // running.
            dialog.setCancelable(true);
            dialog.show();
        }
    }


    /**
     * Enqueues the request asynchronously. On Android, Retrofit delivers onResponse and onFailure
     * on the main thread, which is why they can touch views directly.
     */
    private void getSocialList() {

        //call API
        InterfaceAPI service = APIBaseClient.getClient().create(InterfaceAPI.class);

        retrofit2.Call<ModelAppList> call = service.getAllSocialList();
        call.enqueue(new Callback<ModelAppList>() {
            @Override
            public void onResponse(retrofit2.Call<ModelAppList> call, Response<ModelAppList> response) {

                try {
                    if (response.isSuccessful()) {
                        ModelAppList modelAppList = response.body();
                        // Clearing first means a repeated response replaces the rows instead of
                        // appending duplicates.
                        arrayLists.clear();
                        // A successful response with a null body throws here. The catch below then
                        // shows the same error toast as a failed call.
                        arrayLists.addAll(modelAppList.getData());
                        // A new adapter is built over the shared list, so the search filters the
                        // rows that were just loaded.
                        adapterSocialList = new AdapterSocialList(ScreenAccountGuide.this, arrayLists);
                        rv_socialList.setAdapter(adapterSocialList);
                        dialog.dismiss();
                    } else {
                        // An error status from the server ends as a failed call does.
                        onFailure(call, new HttpException(response));
                    }
                } catch (Exception e) {
                    // Any exception while handling a successful response also ends in the dialog
                    // being dismissed and an error toast.
                    dialog.dismiss();
                    new SnToast.Builder()
                            .context(ScreenAccountGuide.this)
                            .type(Type.ERROR)
                            .cancelable(true)
                            .message("Something went wrong")
                            .gravity(Gravity.BOTTOM)
                            .build();
                }


            }

            @Override
            public void onFailure(Call<ModelAppList> call, Throwable t) {
                dialog.dismiss();
                new SnToast.Builder()
                        .context(ScreenAccountGuide.this)
                        .type(Type.ERROR)
                        .cancelable(true)
                        .message("Something went wrong")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });
    }
}
