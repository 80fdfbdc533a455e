package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.SpNkmfSXm6;

public class MainPagerAdapter extends SpNkmfSXm6 {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 and 1 return null.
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
