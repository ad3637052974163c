/*
 * Lets the user pick the app's display language from a fixed list of fifteen entries. On creation
 * it reapplies the saved "lang" code (default "en") to the default locale and to the base
 * context's resources, then fills a RecyclerView through AdapterLanguage, with this activity as
 * its click listener. A tap on a row applies that row's code the same way and stores the code
 * under "lang" and the row index under "pos". Going back recreates the menu screen, if one is
 * alive, so it is rebuilt after a change.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterLanguage;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;
import two.factor.authentication.otp.authenticator.twofa.model.ModelLanguage;
import two.factor.authentication.otp.authenticator.twofa.utils.PrefUtils;

public class ScreenLanguage extends AppCompatActivity implements AdapterLanguage.ItemClickListener {
    AdapterLanguage adapterLanguage;
    ArrayList<ModelLanguage> list = new ArrayList<>();
    ImageView iv_back;
    RecyclerView rv_language;
    ScreenMenu screenMenu;
    Configuration configuration;
    Locale locale;
    /**
     * Index of the row last tapped. It is static, so it keeps its value across instances of this
     * screen and can be read without one.
     */
    public static int LanguageSelectPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language, screenshot flag and theme are applied before super.onCreate and
        // setContentView, so the layout is inflated with them in effect.
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        AdvConstant.setTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_language);
        MainApplication.getInstance().LogFirebaseEvent("8", this.getClass().getSimpleName());

        // Read once here. It is null when no menu is alive, and onBackPressed checks for that.
        screenMenu = ScreenMenu.getInstance();
        configuration = getResources().getConfiguration();


        // Falls back to "en" when no code has been stored yet.
        String language = PrefUtils.getInstance().getString("lang", "en");

        Locale.setDefault(locale = new Locale(language));


        configuration.locale = locale;

        // Reapplies the saved code to the base context's resources. It runs after setContentView,
        // so it affects only resources looked up from here on.
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rv_language = findViewById(R.id.rv_language);

        rv_language.setLayoutManager(new LinearLayoutManager(this));
        // The list is still empty at this point; languageListInit adds the entries only after the
        // adapter and the listener are set.
        adapterLanguage = new AdapterLanguage(this, list);
        rv_language.setAdapter(adapterLanguage);

        adapterLanguage.setClickListener(this);


        languageListInit();

    }

    /**
     * Each entry pairs a flag drawable, a display name and the code that languageChange applies
     * and stores. Row order here is the position that onClick receives and saves as "pos".
     */
    private void languageListInit() {
        list.add(new ModelLanguage(R.drawable.flag_eng, "English (US)", "en"));
        list.add(new ModelLanguage(R.drawable.flag_french, "française (French)", "fr"));
        list.add(new ModelLanguage(R.drawable.flag_spanish, "Español (Spanish)", "es"));
        list.add(new ModelLanguage(R.drawable.flag_portuese, "Português (Portuguese)", "pt"));
        list.add(new ModelLanguage(R.drawable.flag_russian, "Русский (Russian)", "ru"));
        list.add(new ModelLanguage(R.drawable.flag_japanese, "日本 (Japanese)", "ja"));
        list.add(new ModelLanguage(R.drawable.flag_chinese, "中国人 (Chinese)", "zh"));
        list.add(new ModelLanguage(R.drawable.flag_german, "Deutsch (German)", "de"));
        list.add(new ModelLanguage(R.drawable.flag_italian, "Italiana (Italian)", "it"));
        list.add(new ModelLanguage(R.drawable.flag_korean, "한국인 (Korean)", "ko"));
        list.add(new ModelLanguage(R.drawable.flag_sinhala, "සංහල (Sinhala)", "si"));
        list.add(new ModelLanguage(R.drawable.flag_hindi, "हिंदी (Hindi)", "hi"));
        list.add(new ModelLanguage(R.drawable.flag_bahasa, "Bahasa (Bahasa)", "in"));
        list.add(new ModelLanguage(R.drawable.flag_bengali, "বাংলা (Bengali)", "bn"));
        list.add(new ModelLanguage(R.drawable.flag_catalan, "català (Catalan)", "ca"));
    }


    @Override
    public void onClick(View view, int position, ImageView iv_check, TextView tv_lang_name, ImageView iv_lang_logo) {


        // Positions outside 0..size-1 are ignored, and nothing is changed or saved.
        if (position >= 0 && position < list.size()) {

            LanguageSelectPos = position;
            adapterLanguage.notifyDataSetChanged();

            // The check icon is shown when the adapter's id for the row equals the stored "pos".
            // When no "pos" is stored yet, the default is the row just tapped.
            if (adapterLanguage.getItemId(position) == PrefUtils.getInstance().getInt("pos", LanguageSelectPos)) {
                iv_check.setVisibility(View.VISIBLE);
            } else {
                iv_check.setVisibility(View.INVISIBLE);
            }

            // Applies the tapped row's code before its index is saved; for example, position 1
            // gives "fr" and then saves pos 1.
            languageChange(list.get(position).getLanguageCode());
            PrefUtils.getInstance().putInt("pos", LanguageSelectPos);

        }

    }


    public void languageChange(String langCode) {

        // A null code is skipped entirely, so neither the locale nor the saved "lang" changes.
        if (langCode != null) {


            Locale locale = new Locale(langCode);
            Locale.setDefault(locale);
            configuration.locale = locale;

            this.getBaseContext().getResources().updateConfiguration(configuration, this.getBaseContext().getResources().getDisplayMetrics());

            PrefUtils.getInstance().putString("lang", langCode);


        }
    }


    @Override
    public void onBackPressed() {

        // Recreates the menu so its onCreate runs again and reapplies language and theme. This is
        // skipped when no menu is alive.
        if (screenMenu != null) {
            screenMenu.recreate();
        }

        super.onBackPressed();
    }

}
