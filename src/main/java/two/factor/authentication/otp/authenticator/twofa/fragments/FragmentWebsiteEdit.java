/*
 * Edits an existing website login in a form filled in from the database. onCreateView binds the
 * fields and wires the save and eye taps. It then loads the record by the "id" argument with
 * getWebsiteData and fills the form with setWebsiteData, which decrypts the stored password into
 * the password field. On save, isValidation must pass; the typed password is encrypted again, and
 * all five texts are written into the loaded ModelWebsite. updateWebsite then stores it before the
 * screen goes back. Unlike the create form, this form requires a description.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.NoteWebsiteEncryption;
import two.factor.authentication.otp.authenticator.twofa.utils.WebNoteConstants;

public class FragmentWebsiteEdit extends Fragment {
    CustomDatabaseClass customDatabaseClass;
    EventWebsiteCreate eventWebsiteCreate;
    RelativeLayout rl_website_edit;
    EditText et_web_desc, et_web_username, et_web_name, et_web_pwd, et_web_url;
    ImageView iv_show;
    int websiteId;
    /**
     * Holds the record loaded in onCreateView. The save handler changes this same object, so any
     * property it does not set stays as loaded.
     */
    ModelWebsite modelWebsite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_website_edit, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        et_web_desc = v.findViewById(R.id.et_web_desc);
        et_web_username = v.findViewById(R.id.et_web_username);
        et_web_name = v.findViewById(R.id.et_web_name);
        et_web_pwd = v.findViewById(R.id.et_web_pwd);
        et_web_url = v.findViewById(R.id.et_web_url);
        rl_website_edit = v.findViewById(R.id.rl_website_edit);
        iv_show = v.findViewById(R.id.iv_show);

        // The listener is attached before modelWebsite is loaded. This works because no tap can
        // arrive until onCreateView has returned and the load below has run.
        rl_website_edit.setOnClickListener(view -> {
            if (isValidation()) {
                NoteWebsiteEncryption noteAesCrypt;
                try {
                    noteAesCrypt = new NoteWebsiteEncryption(getActivity());
                    // If encryption throws, the update and the back navigation are skipped. The
                    // exception is only printed, so the form stays open with no message.
                    String encryptpass = noteAesCrypt.txtEncrypt(getWebPassword());
                    modelWebsite.setName(getWebName());
                    modelWebsite.setLogin(getWebLogin());
                    modelWebsite.setPassword(encryptpass);
                    modelWebsite.setUrl(getWebUrl());
                    modelWebsite.setDescription(getWebDescription());
                    customDatabaseClass.updateWebsite(modelWebsite);
                    getActivity().onBackPressed();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
            }
        });
        // getWebsiteData must run before setWebsiteData, which reads modelWebsite.
        modelWebsite = getWebsiteData();
        setWebsiteData();
        return v;
    }

    /**
     * Clears the mask so the decrypted password shows, then sets a new
     * PasswordTransformationMethod after 1000 ms. Each tap posts its own timer.
     */
    public void showPassword() {
        et_web_pwd.setTransformationMethod(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_web_pwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    public void setWebsiteData() {
        try {
            NoteWebsiteEncryption noteAesCrypt;
            noteAesCrypt = new NoteWebsiteEncryption(getActivity());
            // Decryption comes first, so if it throws, or modelWebsite is null, none of the fields
            // are filled.
            String pass = noteAesCrypt.txtDecrypt(modelWebsite.getPassword());
            et_web_name.setText(modelWebsite.getName());
            et_web_username.setText(modelWebsite.getLogin());
            et_web_pwd.setText(pass);
            et_web_url.setText(modelWebsite.getUrl());
            et_web_desc.setText(modelWebsite.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every failing field in one pass. It returns true only when name, login, password and
     * description are non-empty and the URL passes WebNoteConstants.isValidUrl. For example, with
     * every field filled except an empty description, it sets the description error and returns
     * false.
     */
    private boolean isValidation() {
        boolean isvalid = true;
        if (getWebName().length() < 1) {
            et_web_name.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            et_web_username.setError(getString(R.string.login_err));
        }
        if (getWebPassword().length() < 1) {
            et_web_pwd.setError(getString(R.string.password_err));
        }
        if (!WebNoteConstants.isValidUrl(getWebUrl())) {
            et_web_url.setError(getString(R.string.url_err));
        }
        if (getWebDescription().length() < 1) {
            et_web_desc.setError(getString(R.string.desc_err));
        }

        // These five terms must be kept in step with the error checks above when a rule is added
        // or removed.
        if (getWebName().length() > 0 &&
                getWebLogin().length() > 0 &&
                getWebPassword().length() > 0 &&
                WebNoteConstants.isValidUrl(getWebUrl()) &&
                getWebDescription().length() > 0) {
        } else {
            isvalid = false;
        }
        return isvalid;
    }

    // Loads the website whose id was passed in the fragment arguments
    private ModelWebsite getWebsiteData() {
        // Bundle.getInt returns 0 when no "id" was passed. The database helper made here is also
        // the one the save handler uses for the update.
        websiteId = getArguments().getInt("id");
        customDatabaseClass = new CustomDatabaseClass(getActivity());
        return customDatabaseClass.getWebsite(websiteId);
    }

    private String getWebUrl() {
        return et_web_url.getText().toString();
    }

    private String getWebDescription() {
        return et_web_desc.getText().toString();
    }

    private String getWebName() {
        return et_web_name.getText().toString();
    }

    private String getWebLogin() {
        return et_web_username.getText().toString();
    }

    private String getWebPassword() {
        return et_web_pwd.getText().toString();
    }


    public void setListener(EventWebsiteCreate listener) {
        eventWebsiteCreate = listener;
    }
}
