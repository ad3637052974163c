package two.factor.authentication.otp.authenticator.twofa.utils;

import android.text.method.PasswordTransformationMethod;

/**
 * Shows the secret of an edited token as dots; the text itself is unchanged.
 */
public class CodePasswordTransform extends PasswordTransformationMethod {
}
