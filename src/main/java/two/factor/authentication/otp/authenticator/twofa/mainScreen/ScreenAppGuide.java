/*
 * Fetches the setup guide for one service from a remote API and shows its steps in an expandable
 * list. onCreate binds the views, tries to load a banner and shows a loading dialog. setDataValue
 * then reads the "heading" extra, which is both the toolbar title and the request key, and calls
 * getCallGuideListItems only when a connection is reported. That request runs asynchronously, and
 * its callback fills modelStepsItems and attaches a new AdapterGuideList. The offline, error and
 * failure paths each dismiss the dialog and show a toast, while success only dismisses it.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hendraanggrian.recyclerview.widget.ExpandableRecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterGuideList;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.InternetConnection;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.fragments.ScreenCodeGenerate;
import two.factor.authentication.otp.authenticator.twofa.model.ModelGuide;
import two.factor.authentication.otp.authenticator.twofa.model.ModelStepsItem;
import two.factor.authentication.otp.authenticator.twofa.network.APIBaseClient;
import two.factor.authentication.otp.authenticator.twofa.network.InterfaceAPI;

public class ScreenAppGuide extends AppCompatActivity {
    ExpandableRecyclerView expand_recycle;
    TextView tv_toolbar;
    AdapterGuideList adapterGuideList;
    LinearLayoutManager linearLayoutManager;
    ArrayList<ModelStepsItem> modelStepsItems;
    String header_text;
    Intent intent;
    Dialog dialog;
    ImageView iv_back;
    /**
     * Container for the banner, handed to the ad loader in onCreate.
     */
    FrameLayout ad_frame_layout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These run ahead of super.onCreate and setContentView, so language and theme are in place
        // before the layout is inflated.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_guide);
        MainApplication.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());
        expand_recycle = findViewById(R.id.expand_recycle);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        iv_back = findViewById(R.id.iv_back);
        ad_frame_layout = findViewById(R.id.ad_frame_layout);

        // Any exception from the banner load is ignored so the guide still loads without an ad.
        try {
            ScreenCodeGenerate.admobAdsClass.load2FaGuideBanner(ScreenAppGuide.this, ad_frame_layout);
        } catch (Exception e) {

        }

        // The order matters because both the offline branch of setDataValue and the request
        // callbacks call dismiss on the dialog field, which would still be null if setDataValue
        // ran first.
        loadingDialog();
        setDataValue();
    }

    private void loadingDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_loding);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so the user can close the spinner with back while the request keeps running.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void setDataValue() {
        modelStepsItems = new ArrayList<>();
        intent = getIntent();

        // header_text must be set here, before getCallGuideListItems passes it as the first
        // argument of get2FAGuide.
        header_text = intent.getStringExtra("heading");

        tv_toolbar.setText(header_text);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        linearLayoutManager = new LinearLayoutManager(this);
        // The same manager is later handed to AdapterGuideList along with the items.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        expand_recycle.setLayoutManager(linearLayoutManager);

        // Connectivity is checked once when the screen opens, and this code has no retry path.
        if (InternetConnection.isConnected()) {
            getCallGuideListItems();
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
    }

    private void getCallGuideListItems() {
        InterfaceAPI service = APIBaseClient.getClient().create(InterfaceAPI.class);
        Call<ModelGuide> call = service.get2FAGuide(header_text, "iwasp");
        call.enqueue(new Callback<ModelGuide>() {
            @Override
            public void onResponse(@NonNull Call<ModelGuide> call, @NonNull Response<ModelGuide> response) {
                // Clearing first means the list holds only this response's steps.
                modelStepsItems.clear();
                try {
                    // A null body, which Retrofit gives for non-2xx responses, or a null data list
                    // throws here and falls into the catch that shows the error toast.
                    modelStepsItems.addAll(response.body().getData());
                    // A fresh adapter is attached for each response instead of notifying an
                    // existing one.
                    adapterGuideList = new AdapterGuideList(linearLayoutManager, ScreenAppGuide.this, modelStepsItems);
                    expand_recycle.setAdapter(adapterGuideList);
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    new SnToast.Builder()
                            .context(ScreenAppGuide.this)
                            .type(Type.ERROR)
                            .cancelable(true)
                            .message("Something went wrong")
                            .gravity(Gravity.BOTTOM)
                            .build();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ModelGuide> call, @NonNull Throwable t) {
                // Called for network errors or a response that could not be converted to
                // ModelGuide.
                dialog.dismiss();
                new SnToast.Builder()
                        .context(ScreenAppGuide.this)
                        .type(Type.ERROR)
                        .cancelable(true)
                        .message("Something went wrong")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });
    }
}
