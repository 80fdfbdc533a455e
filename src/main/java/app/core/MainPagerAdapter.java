/*
 * Supplies the two pages of a view pager: position 0 gets an SOS fragment and position 1 the
 * second page, each created fresh through its newInstance factory.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; any other position yields null.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SosFragment.newInstance();
            case 1:
                return SecondPageFragment.newInstance();
            default:
                return null;
        }
    }
}
