/*
 * Supplies the three intro pages to a ViewPager, creating each fragment on demand by its position.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import two.factor.authentication.otp.authenticator.twofa.fragments.IntroFragment1;
import two.factor.authentication.otp.authenticator.twofa.fragments.IntroFragment2;
import two.factor.authentication.otp.authenticator.twofa.fragments.IntroFragment3;

public class AdapterIntroViewPager extends FragmentStatePagerAdapter
{

    public AdapterIntroViewPager(@NonNull FragmentManager fm)
    {
        // With this behavior only the page on screen is resumed, and the pages next to it stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return IntroFragment1.newInstance();
        } else if (position == 1) {
            return IntroFragment2.newInstance();
        } else {
            // Any position other than 0 or 1 gets the third page, which is built with its
            // constructor rather than newInstance.
            return new IntroFragment3();
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes each notifyDataSetChanged rebuild all the pages instead of
        // keeping the existing fragments.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
