/*
 * Presents a form for a new website login, checks it and stores it. onCreateView inflates the
 * layout, binds the fields, masks the password field and wires two taps. The save button runs
 * isValidation and then createWebsite, and the eye icon briefly unmasks the password.
 * createWebsite encrypts the typed password with NoteWebsiteEncryption, puts it and the other
 * field texts in a ModelWebsite, and inserts that through CustomDatabaseClass before going back.
 * The field getters read the live EditText text, so each check and the save see what is on screen
 * at that moment.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import two.factor.authentication.otp.authenticator.twofa.Databse.CustomDatabaseClass;
import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;
import two.factor.authentication.otp.authenticator.twofa.listeners.EventWebsiteCreate;
import two.factor.authentication.otp.authenticator.twofa.model.ModelWebsite;
import two.factor.authentication.otp.authenticator.twofa.utils.NoteWebsiteEncryption;
import two.factor.authentication.otp.authenticator.twofa.utils.WebNoteConstants;

public class FragmentWebsiteCreate extends Fragment {
    /**
     * Created in onCreateView and used by createWebsite, so a save needs the view to exist first.
     */
    CustomDatabaseClass websiteDatabaseService;
    NoteWebsiteEncryption noteWebsiteAesCrypt;
    EventWebsiteCreate eventWebsiteCreate;

    EditText et_website_name, et_website_desc, et_website_pwd, et_website_url, et_website_username;
    RelativeLayout rl_create_website;
    ImageView iv_show;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_website_create, container, false);

        // Pan mode shifts the window so the focused field stays above the keyboard instead of
        // resizing the form.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        websiteDatabaseService = new CustomDatabaseClass(getActivity());

        et_website_name = v.findViewById(R.id.et_website_name);
        et_website_username = v.findViewById(R.id.et_website_username);
        et_website_pwd = v.findViewById(R.id.et_website_pwd);
        // Plain text with no suggestions stops the keyboard from offering or learning the
        // password. Masking comes only from the transformation set next, which lets showPassword
        // swap it.
        et_website_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et_website_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        et_website_url = v.findViewById(R.id.et_website_url);
        et_website_desc = v.findViewById(R.id.et_website_desc);
        rl_create_website = v.findViewById(R.id.rl_create_website);
        iv_show = v.findViewById(R.id.iv_show);

        // Listeners are attached after every view is found, because both handlers read the bound
        // fields.
        clickListner();

        return v;
    }

    private void clickListner() {
        rl_create_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is saved only when isValidation passes; otherwise the errors set on
                // the fields stay visible. createWebsite closes the form once the entry is stored.
                if (isValidation()) {
                    createWebsite();
                }
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
            }
        });
    }

    /**
     * Each failing field gets its own error in one pass, so all problems show at once. The result
     * is true only when name, login and password are non-empty and the URL passes
     * WebNoteConstants.isValidUrl; the description is not checked. For example, an empty name with
     * login "bob" marks only the name and returns false.
     */
    public boolean isValidation() {
        boolean isvalid = true;
        if (getWebName().length() < 1) {
            et_website_name.setError(getString(R.string.name_err));
        }
        if (getWebLogin().length() < 1) {
            et_website_username.setError(getString(R.string.login_err));
        }
        if (getWebPassword().length() < 1) {
            et_website_pwd.setError(getString(R.string.password_err));
        }
        if (!WebNoteConstants.isValidUrl(getWebUrl())) {
            et_website_url.setError(getString(R.string.url_err));
        }
        // The same four conditions are tested again to build the result, so a new rule needs both
        // an error branch above and a term here.
        if (getWebName().length() > 0 &&
                getWebLogin().length() > 0 &&
                getWebPassword().length() > 0 &&
                WebNoteConstants.isValidUrl(getWebUrl())) {

        } else {
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * If encryption or the insert throws, the back navigation inside the try is skipped, so the
     * form stays open with what was typed, and the user is told.
     */
    public void createWebsite() {
        try {
            noteWebsiteAesCrypt = new NoteWebsiteEncryption(getActivity());
            // Encrypting first means a failure stops before any row is inserted. Only the cipher
            // text goes into the model.
            String encryptpass = noteWebsiteAesCrypt.txtEncrypt(getWebPassword());

            ModelWebsite website = new ModelWebsite();
            website.setName(getWebName());
            website.setLogin(getWebLogin());
            website.setPassword(encryptpass);
            website.setUrl(getWebUrl());
            website.setDescription(getWebDescription());
            websiteDatabaseService.addWebsite(website);
            // Back navigation comes after the insert, so the form closes only once the entry is
            // stored.
            getActivity().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
            new SnToast.Builder().context(getActivity())
                    .type(Type.ERROR).cancelable(true).message("Website not saved")
                    .gravity(Gravity.BOTTOM).build();
        }
    }

    private String getWebName() {
        return et_website_name.getText().toString();
    }

    private String getWebLogin() {
        return et_website_username.getText().toString();
    }

    private String getWebPassword() {
        return et_website_pwd.getText().toString();
    }

    private String getWebUrl() {
        return et_website_url.getText().toString();
    }

    private String getWebDescription() {
        return et_website_desc.getText().toString();
    }


    /**
     * Removes the mask, then puts a new one back after 1000 ms. A second tap within that second
     * posts another timer, so the earlier timer re-masks sooner than a second after the latest
     * tap.
     */
    public void showPassword() {
        et_website_pwd.setTransformationMethod(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                et_website_pwd.setTransformationMethod(new PasswordTransformationMethod());
            }
        }, 1000);
    }

    public void setListener(EventWebsiteCreate listener) {
        eventWebsiteCreate = listener;
    }
}
