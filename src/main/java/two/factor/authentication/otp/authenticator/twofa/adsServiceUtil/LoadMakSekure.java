/*
 * Loads the native MakSekure library once, when the class is first initialized, such as by
 * constructing an instance.
 */
package two.factor.authentication.otp.authenticator.twofa.adsServiceUtil;

import android.content.Context;

public class LoadMakSekure {
    Context mContext;

    static {
        System.loadLibrary("MakSekure");

    }

    public LoadMakSekure(Context mcontext) {
        this.mContext = mcontext;
    }
}
