/*
 * Shows the layout fragment_intro_screen_2, inflated without attaching it because the container
 * adds the returned view itself. newInstance passes no arguments, so the page holds no state.
 */
package two.factor.authentication.otp.authenticator.twofa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import two.factor.authentication.otp.authenticator.twofa.R;

public class IntroFragment2 extends Fragment {
    public static IntroFragment2 newInstance() {
        return new IntroFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_screen_2, container,false);
    }
}
