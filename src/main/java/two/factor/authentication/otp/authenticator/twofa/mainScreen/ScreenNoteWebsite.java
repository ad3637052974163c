/*
 * Shows a two-page pager of websites and notes, with tabs and a back button. The title array and
 * the page count of 2 are both passed to AdapterViewPager. setupWithViewPager then makes the tab
 * layout take its tabs and labels from that adapter, so titles and count must change together.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adapter.AdapterViewPager;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;
import two.factor.authentication.otp.authenticator.twofa.adsMain.MainApplication;

public class ScreenNoteWebsite extends AppCompatActivity {

    ViewPager view_pager;
    AdapterViewPager adapterViewPager;
    TabLayout tab_layout;
    FrameLayout adFrameLayout;
    ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AdvConstant.setLanguage(this);

        AdvConstant.ScreenShotFlagSet(this);

        AdvConstant.setTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_note_website);

        // log event
        MainApplication.getInstance().LogFirebaseEvent("14", getClass().getSimpleName());

        iv_back = findViewById(R.id.iv_back);
        tab_layout = findViewById(R.id.tab_layout);
        view_pager = findViewById(R.id.view_pager);

        // Index 0 labels the first page and index 1 the second. The array length matches the count
        // of 2 given to the adapter.
        CharSequence[] mPageTitles = new CharSequence[2];

        mPageTitles[0] = getString(R.string.websites);
        mPageTitles[1] = getString(R.string.notes);

        adapterViewPager = new AdapterViewPager(getSupportFragmentManager(), mPageTitles, 2);
        view_pager.setAdapter(adapterViewPager);

        tab_layout.setupWithViewPager(view_pager);

        // The back image goes through onBackPressed, which this class does not override.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }
}
