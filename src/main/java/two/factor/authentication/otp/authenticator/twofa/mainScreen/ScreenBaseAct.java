package two.factor.authentication.otp.authenticator.twofa.mainScreen;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the token screens (add, scan, QR).
 */
public class ScreenBaseAct extends AppCompatActivity {
}
