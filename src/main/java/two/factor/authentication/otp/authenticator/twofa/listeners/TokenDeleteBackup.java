/*
 * Declares one callback that receives an Android Context, named for token backup.
 */
package two.factor.authentication.otp.authenticator.twofa.listeners;

import android.content.Context;

public interface TokenDeleteBackup {
    void tokenBackup(Context context);
}
