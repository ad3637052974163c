/*
 * generate reads the screen's checkboxes, spinner and count fields and feeds them to one of two
 * static generatePassword overloads. It keeps the result in str_password, which the copy and QR
 * buttons read only after isNoPassword has refused an empty one. The overload taking booleans
 * turns the chosen sets into counts of one each plus extra characters, so both paths end in the
 * counts version, which picks through pick and then shuffles. The static methods take their Random
 * as a parameter, and the screen passes its SecureRandom; strength scores any password by
 * estimated entropy.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.customToast.SnToast;
import two.factor.authentication.otp.authenticator.twofa.customToast.Type;

/**
 * Password generator. It builds a password from the chosen length and character sets, or from
 * the custom count of each set, shows its strength, copies it and opens ScreenPasswordQR with it.
 */
public class ScreenCreatePassword extends AppCompatActivity {

    /**
     * Their order (upper, lower, numbers, special) is the index order of every counts and flags
     * array below; their sizes of 26, 26, 10 and 27 feed strength.
     */
    public static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    public static final String NUMBERS = "0123456789";
    public static final String SPECIAL = "!@#$%^&*()-_=+[]{};:,.<>?/~";

    /**
     * The spinner lists MIN_LENGTH to MAX_LENGTH, 61 entries, and starts on DEFAULT_LENGTH.
     */
    private static final int MIN_LENGTH = 4, MAX_LENGTH = 64, DEFAULT_LENGTH = 12;

    CheckBox cb_uppercase, cb_lowercase, cb_number, cb_specialChar, cb_uniqueChar, cb_customPwd;
    EditText edt_upper_txt, edt_lower_txt, edt_numbers, edt_special;
    Spinner sp_pwd_length;
    TextView tv_pwd_strength, tv_generate_pwd;
    ImageView iv_back, iv_pwd_copy;
    RelativeLayout rl_generate_pwd, rl_generate_qr;
    LinearLayout layout_choose_pwd;

    /**
     * Empty until a generation succeeds, and emptied again when one fails; copy and QR refuse to
     * act while it is empty.
     */
    String str_password = "";
    final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(this);

        AdvConstant.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_create_password);

        // log event
        MainApplication.getInstance().LogFirebaseEvent("12", getClass().getSimpleName());

        iv_back = findViewById(R.id.iv_back);
        cb_uppercase = findViewById(R.id.cb_uppercase);
        cb_lowercase = findViewById(R.id.cb_lowercase);
        cb_number = findViewById(R.id.cb_number);
        cb_specialChar = findViewById(R.id.cb_specialChar);
        cb_uniqueChar = findViewById(R.id.cb_uniqueChar);
        cb_customPwd = findViewById(R.id.cb_customPwd);
        edt_upper_txt = findViewById(R.id.edt_upper_txt);
        edt_lower_txt = findViewById(R.id.edt_lower_txt);
        edt_numbers = findViewById(R.id.edt_numbers);
        edt_special = findViewById(R.id.edt_special);
        layout_choose_pwd = findViewById(R.id.layout_choose_pwd);
        sp_pwd_length = findViewById(R.id.sp_pwd_length);
        tv_pwd_strength = findViewById(R.id.tv_pwd_strength);
        tv_generate_pwd = findViewById(R.id.tv_generate_pwd);
        iv_pwd_copy = findViewById(R.id.iv_pwd_copy);
        rl_generate_pwd = findViewById(R.id.rl_generate_pwd);
        rl_generate_qr = findViewById(R.id.rl_generate_qr);

        // Entry i holds MIN_LENGTH + i, so a spinner position maps back to a length by adding
        // MIN_LENGTH, as generate does.
        String[] lengths = new String[MAX_LENGTH - MIN_LENGTH + 1];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = String.valueOf(MIN_LENGTH + i);
        }
        sp_pwd_length.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_spinner, lengths));
        // Position 12 - 4 = 8, the entry showing 12.
        sp_pwd_length.setSelection(DEFAULT_LENGTH - MIN_LENGTH);

        // The custom counts replace the length and the set choices while custom is checked.
        cb_customPwd.setOnCheckedChangeListener((buttonView, isChecked) ->
                layout_choose_pwd.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        // Hidden at start; the listener above only reacts to later changes of the custom box.
        layout_choose_pwd.setVisibility(View.GONE);

        iv_back.setOnClickListener(v -> onBackPressed());

        rl_generate_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_generatePwdClick");

                generate();
            }
        });

        iv_pwd_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNoPassword shows the error toast itself, so this only returns.
                if (isNoPassword()) return;

                ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", str_password));

                new SnToast.Builder()
                        .context(ScreenCreatePassword.this)
                        .type(Type.SUCCESS)
                        .cancelable(true)
                        .message("Password Copied")
                        .gravity(Gravity.BOTTOM)
                        .build();
            }
        });

        rl_generate_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoPassword()) return;

                // log event
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_generateQrClick");

                Intent intent = new Intent(ScreenCreatePassword.this, ScreenPasswordQR.class);
                // The password travels under the qr_pass extra key.
                intent.putExtra("qr_pass", str_password);
                startActivity(intent);
            }
        });
    }

    private void generate() {
        // Unique applies in both modes.
        boolean unique = cb_uniqueChar.isChecked();
        if (cb_customPwd.isChecked()) {
            // Custom mode passes no extra characters, so the length is exactly the sum of the
            // counts: for example, 2, 3, 1 and 0 give six characters, and all zeros give an empty
            // password.
            str_password = generatePassword(new int[]{count(edt_upper_txt), count(edt_lower_txt),
                    count(edt_numbers), count(edt_special)}, 0, unique, random);
        } else {
            // Turns a spinner position back into a length: position 8 gives 12.
            int length = MIN_LENGTH + sp_pwd_length.getSelectedItemPosition();
            str_password = generatePassword(length, cb_uppercase.isChecked(), cb_lowercase.isChecked(),
                    cb_number.isChecked(), cb_specialChar.isChecked(), unique, random);
        }

        // An empty result also comes from no chosen set or, with unique, from sets too small; the
        // strength line is cleared then.
        if (str_password.isEmpty()) {
            tv_generate_pwd.setText(R.string.no_password_generated);
            tv_pwd_strength.setText("");
        } else {
            tv_generate_pwd.setText(str_password);
            tv_pwd_strength.setText(strength(str_password));
        }
    }

    private boolean isNoPassword() {
        if (str_password.isEmpty()) {
            new SnToast.Builder()
                    .context(ScreenCreatePassword.this)
                    .type(Type.ERROR)
                    .cancelable(true)
                    .message(getString(R.string.no_password_generated))
                    .gravity(Gravity.BOTTOM)
                    .build();
            return true;
        }
        return false;
    }

    // An empty field counts as 0.
    private static int count(EditText editText) {
        // Text that is not a whole number, such as "abc" or a value beyond int range, also counts
        // as 0.
        String text = editText.getText().toString().trim();
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A password of the given length (at least the number of chosen sets) from the chosen sets,
     * with at least one character of each chosen set. No set chosen gives "".
     */
    public static String generatePassword(int length, boolean upper, boolean lower, boolean number,
                                          boolean special, boolean unique, Random random) {
        // Each chosen set gets a count of 1 so it appears at least once: for example, length 12
        // with upper and numbers gives counts 1, 0, 1, 0 and 10 extra characters.
        boolean[] chosen = {upper, lower, number, special};
        int[] counts = new int[4];
        int sets = 0;
        for (int i = 0; i < 4; i++) {
            if (chosen[i]) {
                counts[i] = 1;
                sets++;
            }
        }
        if (sets == 0) return "";
        // A length below the number of sets would make extra negative and leave one character per
        // set; the spinner's minimum of 4 keeps length at or above the four possible sets.
        return generatePassword(counts, length - sets, unique, random);
    }

    /**
     * counts[i] characters of set i (upper, lower, numbers, special), plus extra characters from
     * every set whose count is not 0, shuffled. With unique no character repeats; when the sets are
     * too small for that, or nothing is asked for, it gives "".
     */
    public static String generatePassword(int[] counts, int extra, boolean unique, Random random) {
        // The sets line up with the counts indexes, so counts needs at least four entries.
        String[] sets = {UPPER, LOWER, NUMBERS, SPECIAL};
        List<Character> chars = new ArrayList<>();
        StringBuilder pool = new StringBuilder();
        for (int i = 0; i < sets.length; i++) {
            if (counts[i] == 0) continue;
            // A copy per set, so with unique the characters picked for the set's count are removed
            // before the rest joins the pool and cannot come back as extras.
            StringBuilder set = new StringBuilder(sets[i]);
            for (int n = 0; n < counts[i]; n++) {
                if (!pick(set, chars, unique, random)) return "";
            }
            // Only sets with a nonzero count join the pool, so extras come only from chosen sets;
            // the sets share no character, so removing within each copy keeps the whole password
            // free of repeats.
            pool.append(set);
        }
        // Extras draw from the pool of all chosen sets. For example, with numbers only, unique and
        // length 11, one digit is taken first, the 9 left serve 9 extras, and the tenth finds the
        // pool empty, giving "".
        for (int n = 0; n < extra; n++) {
            if (!pick(pool, chars, unique, random)) return "";
        }
        // Shuffling moves the guaranteed characters off the front, where they would otherwise sit
        // in set order.
        Collections.shuffle(chars, random);
        StringBuilder password = new StringBuilder();
        for (char c : chars) password.append(c);
        return password.toString();
    }

    // Adds one random character of from; with unique it is taken out of from.
    private static boolean pick(StringBuilder from, List<Character> into, boolean unique, Random random) {
        // An empty source makes the caller give up with an empty password.
        if (from.length() == 0) return false;
        int i = random.nextInt(from.length());
        into.add(from.charAt(i));
        // Without unique the character stays, so it can be drawn again.
        if (unique) from.deleteCharAt(i);
        return true;
    }

    /**
     * Rates the password by its entropy: length times log2 of the size of the sets it uses.
     */
    public static String strength(String password) {
        boolean[] used = new boolean[4];
        for (char c : password.toCharArray()) {
            // A character outside the first three sets counts as special, even one not in SPECIAL.
            if (UPPER.indexOf(c) >= 0) used[0] = true;
            else if (LOWER.indexOf(c) >= 0) used[1] = true;
            else if (NUMBERS.indexOf(c) >= 0) used[2] = true;
            else used[3] = true;
        }
        int[] sizes = {UPPER.length(), LOWER.length(), NUMBERS.length(), SPECIAL.length()};
        int pool = 0;
        for (int i = 0; i < 4; i++) {
            if (used[i]) pool += sizes[i];
        }
        // Math.max keeps the log defined for an empty password, which scores 0 bits. For example,
        // 12 characters of upper, lower and numbers give a pool of 62 and 12 × 5.95 ≈ 71.5 bits,
        // Strong; 8 digits give 8 × 3.32 ≈ 26.6 bits, Weak.
        double bits = password.length() * (Math.log(Math.max(pool, 1)) / Math.log(2));
        // A score exactly on a cut-off of 40, 60 or 80 bits falls into the higher band.
        if (bits < 40) return "Weak";
        if (bits < 60) return "Medium";
        if (bits < 80) return "Strong";
        return "Very strong";
    }
}
