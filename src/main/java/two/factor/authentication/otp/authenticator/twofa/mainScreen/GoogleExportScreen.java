/*
 * Displays the screen_google_export layout with only a back control wired up, and loads or saves
 * no data. Its AdvConstant setup calls run before super.onCreate, as on the other screens.
 */
package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authentication.otp.authenticator.twofa.R;
import two.factor.authentication.otp.authenticator.twofa.adsMain.AdvConstant;

public class GoogleExportScreen extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdvConstant.setTheme();
        AdvConstant.setLanguage(this);
        AdvConstant.ScreenShotFlagSet(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_google_export);

        // The back image goes through the default back handling.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
