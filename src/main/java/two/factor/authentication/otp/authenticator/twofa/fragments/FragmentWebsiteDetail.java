/*
 * Shows one stored website login read-only and lets the user copy its fields or open its address.
 * onCreateView binds the views, loads the record by the "id" argument through getWebsite, fills
 * the views with setModelData and then attaches the listeners. The loaded ModelWebsite stays in
 * modelWebsite for openUrl. The stored password is decrypted for display, and the copy actions
 * take text straight from the views.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.ManagerWebsiteDate;
import two.factor.authentication.otp.authenticator.twofa.utils.NoteWebsiteEncryption;

public class FragmentWebsiteDetail extends Fragment {
    EventWebsiteCreate eventWebsiteCreate;
    TextView tv_website, tv_username, tv_desc, tv_website_date;
    TextView tv_password;
    LinearLayout ll_open_pwd, ll_copy_password, ll_copy_username;
    ImageView iv_show_pwd;
    int websiteId;
    ModelWebsite modelWebsite;
    private NoteWebsiteEncryption noteWebsiteEncryption;
    private CustomDatabaseClass customDatabaseClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_website_details, container, false);
        iv_show_pwd = v.findViewById(R.id.iv_show_pwd);
        tv_password = v.findViewById(R.id.tv_password);
        tv_website = v.findViewById(R.id.tv_website_txt);
        tv_username = v.findViewById(R.id.tv_username);
        tv_desc = v.findViewById(R.id.tv_desc);
        tv_website_date = v.findViewById(R.id.tv_website_date);

        ll_open_pwd = v.findViewById(R.id.ll_open_pwd);
        ll_copy_password = v.findViewById(R.id.ll_copy_password);
        ll_copy_username = v.findViewById(R.id.ll_copy_username);

        // Loading must come before setModelData and clicklistener, since both use modelWebsite.
        modelWebsite = getWebsite();

        setModelData(modelWebsite);

        clicklistener();

        return v;
    }

    /**
     * Any exception, including a null website or a failed decryption, is caught and printed, so
     * fields after the failing step stay empty.
     */
    private void setModelData(ModelWebsite website) {
        try {
            noteWebsiteEncryption = new NoteWebsiteEncryption(getActivity());
            tv_website.setText(website.getName());
            tv_username.setText(website.getLogin());
            tv_password.setText(noteWebsiteEncryption.txtDecrypt(website.getPassword()));
            tv_desc.setText(website.getDescription());
            // The date line is the date label string, two spaces, then the value formatted by
            // ManagerWebsiteDate.
            tv_website_date.setText(getString(R.string.date) + "  " + ManagerWebsiteDate.getFormattedDate(website.getDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clicklistener() {
        iv_show_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
            }
        });
        ll_open_pwd.setOnClickListener(view -> {
            openUrl(modelWebsite);
        });

        ll_copy_password.setOnClickListener(view -> {
            // getText returns the underlying text, not the masked display, so this copies the
            // decrypted password even while it shows as dots.
            copyContent(tv_password.getText().toString());
            new SnToast.Builder().context(getContext())
                    .type(Type.SUCCESS).cancelable(true).message("Copy Password")
                    .gravity(Gravity.BOTTOM).build();
        });
        ll_copy_username.setOnClickListener(view -> {
            copyContent(tv_username.getText().toString());
            new SnToast.Builder().context(getContext())
                    .type(Type.SUCCESS).cancelable(true).message("Copy Username")
                    .gravity(Gravity.BOTTOM).build();
        });
    }

    private void openUrl(ModelWebsite website) {
        String url = website.getUrl();
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Clears any transformation so the decrypted text shows, then sets a password mask after 1000
     * ms. Each tap posts its own timer.
     */
    public void showPassword() {
        tv_password.setTransformationMethod(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_password.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip with a fixed label, replacing the
     * current primary clip.
     */
    public void copyContent(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);

    }

    // Loads the website whose id was passed in the fragment arguments
    private ModelWebsite getWebsite() {
        // Bundle.getInt returns 0 when no "id" was passed. The id is also kept in websiteId.
        websiteId = getArguments().getInt("id");
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        // A null result reaches setModelData, whose catch absorbs the failure and leaves the views
        // empty.
        return customDatabaseClass.getWebsite(websiteId);
    }


    public void setListener(EventWebsiteCreate listener) {
        eventWebsiteCreate = listener;
    }
}
