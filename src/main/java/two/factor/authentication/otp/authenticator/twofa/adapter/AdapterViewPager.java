/*
 * Supplies the pages of a tabbed ViewPager: a notes fragment at index 1 and a website fragment at
 * every other index, each built new when the pager asks for it.
 */
package two.factor.authentication.otp.authenticator.twofa.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentNotes;
import two.factor.authentication.otp.authenticator.twofa.fragments.FragmentWebsite;

public class AdapterViewPager extends FragmentStatePagerAdapter {
    int numberOfTabs;
    CharSequence[] titles;

    public AdapterViewPager(FragmentManager fm, CharSequence[] titles, int numberOfTabs) {
        super(fm);
        this.titles = titles;
        this.numberOfTabs = numberOfTabs;

    }

    /**
     * Example: with three tabs, indices 0 and 2 both give FragmentWebsite and index 1 gives
     * FragmentNotes.
     */
    public Fragment getItem(int i) {
        if (i == 0) {
            return new FragmentWebsite().initWebsite();
        }
        if (i != 1) {
            return new FragmentWebsite().initWebsite();
        }
        return new FragmentNotes().init();

    }

    /**
     * The titles array is indexed directly, so it must hold at least numberOfTabs entries.
     */
    public CharSequence getPageTitle(int i) {
        return this.titles[i];
    }

    public int getCount() {
        return this.numberOfTabs;
    }
}
