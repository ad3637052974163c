/*
 * Collects the fields of a one-time-password token and turns them into an otpauth URI. The form
 * starts blank for a new token, or is filled from a Token passed as the EditToken extra. onCreate
 * binds the views and decides edit mode. clickListner then gives the spinners adapters, fills the
 * form in edit mode and attaches listeners. Saving validates the input, builds the URI and posts
 * it on the application bus as a CodeCodeEvent, with the token's database id when editing. The
 * chosen icon travels through the shared preference iconName, which both ways of leaving reset to
 * "no".
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.TokenLogo.TokenIconModel;
import two.factor.authentication.otp.authenticator.twofa.TokenLogo.TokeniconDialog;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterSpinner;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdPrefClass;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.listeners.TokenTypeEnum;
import two.factor.authentication.otp.authenticator.twofa.utils.CodeCodeEvent;
import two.factor.authentication.otp.authenticator.twofa.utils.CodePasswordTransform;
import two.factor.authentication.otp.authenticator.twofa.utils.Token;

public class ScreenAddCodes extends ScreenBaseAct {

    RelativeLayout relIcon, rl_done;
    ImageView iv_back, iv_saveToken;
    private TokeniconDialog tokeniconDialog;
    /**
     * strIconName is the last icon picked. tokenIssuer is set only by callMethodEditToken; when it
     * is non-null, it replaces the typed name in the URI path.
     */
    String strIconName, tokenIssuer;
    Spinner spn_tokenType, spn_algorithm;
    ImageView tokenImage;
    TextView tv_second, tv_tokenRefresh;
    EditText edt_websiteName, edt_userName, edt_secretKey, edt_tokenRefreshTime;
    /**
     * Preference store whose iconName entry carries the icon from the picker or the edited token
     * into the saved URI.
     */
    AdPrefClass adPrefClass;
    /**
     * Kept so that saving can read the EditToken extra again to get its database id.
     */
    Intent intent;
    /**
     * True whenever the launching intent has an EditToken extra, even if that extra holds no
     * token.
     */
    boolean isTokenEdit;
    // An edited token keeps its digits; a token added by hand has 6.
    int tokenDigits = 6;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_codes);


        MainApplication.getInstance().LogFirebaseEvent("4", getClass().getSimpleName());

        adPrefClass = new AdPrefClass(getApplicationContext());
        spn_tokenType = findViewById(R.id.spn_tokenType);
        iv_back = findViewById(R.id.iv_back);
        iv_saveToken = findViewById(R.id.iv_saveToken);
        spn_algorithm = findViewById(R.id.spn_algorithm);
        edt_websiteName = findViewById(R.id.et_website_name);
        edt_userName = findViewById(R.id.edt_userName);
        edt_secretKey = findViewById(R.id.edt_secretKey);
        edt_tokenRefreshTime = findViewById(R.id.edt_tokenRefreshTime);
        tv_second = findViewById(R.id.tv_second);
        tv_tokenRefresh = findViewById(R.id.tv_tokenRefresh);
        relIcon = findViewById(R.id.relIcon);
        tokenImage = findViewById(R.id.service_image);
        rl_done = findViewById(R.id.rl_done);


        // The icon picker is created once and reused for every tap on the icon area.
        tokeniconDialog = new TokeniconDialog();
        // Not cancelable, so back presses and outside touches do not close the picker.
        tokeniconDialog.setCancelable(false);

        intent = getIntent();
        if (intent.hasExtra("EditToken")) {
            isTokenEdit = true;
        } else {
            isTokenEdit = false;
        }
        // Runs only after every view above has been bound, since it reads and configures them.
        clickListner();
    }


    private void clickListner() {
        spn_tokenType.setAdapter(new AdapterSpinner(
                spn_tokenType.getContext(),
                R.array.token_types));

        spn_algorithm.setAdapter(new AdapterSpinner(
                spn_algorithm.getContext(),
                R.array.token_algorithms));

        // The edited token fills the form once the spinners have adapters and before they have
        // listeners, so opening the form does not reset its type, algorithm or interval.
        if (isTokenEdit)
            callMethodEditToken();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        relIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker is shown only when it is not already visible, so repeated taps do not
                // show it again.
                if (!tokeniconDialog.isVisible())
                    tokeniconDialog.show(getSupportFragmentManager(), "IconImage");
            }
        });

        tokeniconDialog.ClickIt(new TokeniconDialog.RecyclerOnclick() {
            @Override
            public void ClickGuide(TokenIconModel categoryModel) {

                strIconName = categoryModel.getImageName();
                // The pick is stored under iconName, which the save path reads into the URI's icon
                // parameter.
                adPrefClass.savedStringSharedPreferences("iconName", strIconName);

                // The drawable is looked up by the icon's name, so an icon name must match a
                // drawable resource.
                int id = getResources().getIdentifier(categoryModel.getImageName(), "drawable", getPackageName());
                tokenImage.setImageResource(id);
            }
        });

        spn_tokenType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // view may be null, so the field text colour is applied only when a view is
                // present.
                if (view != null) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.txt_color));
                }

                // TOTP uses a refresh interval, HOTP a counter
                if (i == 0) {
                    // Picking a type overwrites any typed value with that type's default: 30 with
                    // a Seconds unit for position 0, or 0 with no unit otherwise.
                    tv_tokenRefresh.setText(R.string.interval);
                    edt_tokenRefreshTime.setText("30");
                    tv_second.setText("Seconds");

                } else {
                    tv_tokenRefresh.setText(R.string.counter);
                    edt_tokenRefreshTime.setText("0");
                    tv_second.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spn_algorithm.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                               long l) {
                        // Only the text colour is adjusted. The algorithm is read from the spinner
                        // at save time.
                        if (view != null) {
                            ((TextView) view).setTextColor(getResources().getColor(R.color.txt_color));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        rl_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(),
                        getClass().getSimpleName() + "btn_savetokenclick");

                // Saving requires a website name, a secret of at least 8 characters, and a refresh
                // value, of at least 30 for a TOTP. The empty check comes before parseInt, which
                // would throw on empty text.
                if (edt_websiteName.getText().length() > 0 && edt_secretKey.getText().length() >= 8 && !edt_tokenRefreshTime.getText().toString().equals("") && (spn_tokenType.getSelectedItemId() != 0 || Integer.parseInt(edt_tokenRefreshTime.getText().toString()) >= 30)) {

                    // The typed name is encoded and goes into the issuer query parameter, while
                    // the issuer variable below forms the path prefix. For example, the name "My
                    // Site" becomes My%20Site.
                    String name = Uri.encode(edt_websiteName.getText().toString());
                    // In edit mode the issuer kept from the token is used. Otherwise, or when that
                    // value is null, the typed website name is used. Either is encoded.
                    String issuer = tokenIssuer != null ? Uri.encode(tokenIssuer) : Uri.encode(edt_websiteName.getText().toString());
                    String username = Uri.encode(edt_userName.getText().toString());
                    String secret = Uri.encode(edt_secretKey.getText().toString());
                    // Item id 0 is taken as TOTP and any other id as HOTP, matching the positions
                    // callMethodEditToken selects.
                    String type = spn_tokenType.getSelectedItemId() == 0 ? "totp" : "hotp";
                    // Lowercasing with Locale.US gives the same result on every device locale. For
                    // example, "SHA1" always becomes "sha1".
                    String algorithm = spn_algorithm.getSelectedItem().toString().toLowerCase(Locale.US);


                    // The earlier empty check keeps this parse away from empty text.
                    int tokenRefresh = Integer.parseInt(edt_tokenRefreshTime.getText().toString());

                    String urlString = String.format(Locale.US,
                            "otpauth://%s/%s:%s?secret=%s&icon=%s&algorithm=%s&digits=%d&issuer=%s",
                            type, issuer, username, secret, adPrefClass.getStringSharedPreferences("iconName"), algorithm, tokenDigits, name);
                    // The field value becomes period for a TOTP or counter for a HOTP. In the
                    // example above, "&period=30" is appended.
                    urlString = urlString.concat(
                            type.equals("totp")
                                    ? String.format(Locale.US, "&period=%d", tokenRefresh)
                                    : String.format(Locale.US, "&counter=%d", tokenRefresh));

                    if (isTokenEdit) {
                        // An edit event carries the token's database id beside the URI, while a
                        // new token's event carries only the URI.
                        MainApplication.getBus().post(new CodeCodeEvent(
                                urlString, ((Token) intent.getParcelableExtra("EditToken")).getDatabaseId()));


                    } else {
                        Log.e("TAG", "onClick: =====");

                        MainApplication.getBus().post(new CodeCodeEvent(urlString));
                    }
                    // Same cleanup as onBackPressed, done before finish so that the next visit
                    // starts with no leftover icon.
                    intent = null;
                    adPrefClass.savedStringSharedPreferences("iconName", "no");
                    finish();

                } else {
                    // Only the first failing check sets an error, in the order name, refresh
                    // value, TOTP minimum, then secret.
                    if (edt_websiteName.getText().length() == 0) {
                        edt_websiteName.setError("Please Enter Your Website Name.");
                    } else if (edt_tokenRefreshTime.getText().toString().equals("")) {
                        edt_tokenRefreshTime.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (spn_tokenType.getSelectedItemId() == 0 && Integer.parseInt(edt_tokenRefreshTime.getText().toString()) < 30) {
                        edt_tokenRefreshTime.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (edt_secretKey.getText().length() == 0) {
                        edt_secretKey.setError("Please Enter Your Secret Key.");
                    } else if (edt_secretKey.getText().length() < 8) {
                        edt_secretKey.setError("Secret key Must be grater than 8 character.");
                    } else if (edt_secretKey.getText().length() > 200) {
                        edt_secretKey.setError("Secret key Must be less than 200 character.");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The intent reference is dropped after leaving, and the shared icon name reset to "no",
        // as the save path also does.
        intent = null;
        adPrefClass.savedStringSharedPreferences("iconName", "no");
    }

    /**
     * Fills the form from the EditToken extra. It runs before the spinner listeners exist.
     */
    private void callMethodEditToken() {

        // When the extra holds no token, the form is left blank.
        Token mToken = intent.getParcelableExtra("EditToken");

        if (mToken != null) {

            int i;
            String[] algorithms = getResources().getStringArray(R.array.token_algorithms);

            // The secret cannot be changed while editing.
            edt_secretKey.setEnabled(false);

            // When mIssuerInt is set, the field shows it while mIssuerExt becomes the URI issuer.
            // Otherwise getIssuer supplies both.
            if (mToken.mIssuerInt != null) {
                tokenIssuer = mToken.mIssuerExt;
                edt_websiteName.setText(mToken.mIssuerInt);
            } else {
                tokenIssuer = mToken.getIssuer();
                edt_websiteName.setText(mToken.getIssuer());
            }

            int id = getResources().getIdentifier(mToken.getStrIcon(), "drawable", getPackageName());
            tokenImage.setImageResource(id);
            // Storing the token's icon lets a save without a new pick keep that icon.
            adPrefClass.savedStringSharedPreferences("iconName", mToken.getStrIcon());

            edt_userName.setText(mToken.getLabel());

            if (mToken.getSecret() != null) {
                edt_secretKey.setText(mToken.getSecret());
            } else {
                edt_secretKey.setText("");
            }

            // TOTP maps to position 0 and HOTP to 1, the same mapping the save code uses to choose
            // "totp" or "hotp".
            spn_tokenType.setSelection(mToken.getType() == TokenTypeEnum.TOTP ? 0 : 1, false);
            // For a HOTP the field is its counter, labelled as the type listener labels it.
            if (mToken.getType() == TokenTypeEnum.TOTP) {
                edt_tokenRefreshTime.setText(String.valueOf(mToken.getIntervalSec()));
            } else {
                tv_tokenRefresh.setText(R.string.counter);
                tv_second.setText("");
                edt_tokenRefreshTime.setText(String.valueOf(mToken.getCounter()));
            }

            // Keeping the token's digit count means an edit writes it back unchanged instead of
            // the default 6.
            tokenDigits = mToken.getDigits();


            // The secret is displayed through CodePasswordTransform and in the secondary text
            // colour.
            edt_secretKey.setTransformationMethod(new CodePasswordTransform());
            edt_secretKey.setTextColor(getResources().getColor(R.color.sub_color));

            // The token's algorithm is compared case-insensitively with each spinner entry, and
            // the first match is selected. With no match, the spinner keeps its current selection.
            for (i = 0; i < algorithms.length; i++) {
                if (algorithms[i].equalsIgnoreCase(
                        mToken.getAlgorithm())) {
                    spn_algorithm.setSelection(i, false);
                    break;
                }
            }
        }
    }
}
