/*
 * Supplies a ViewPager with one ForeignChallengeFragment per Challenge in the list given to
 * setChallenges. Each page's fragment receives its challenge and the Country resolved from that
 * challenge's country filter.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.ui.challenges.ForeignChallengeFragment;
import de.daldazo.avacar.ui.language.Country;

import java.util.List;

public class ChallengePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Stays null until setChallenges runs, and getCount reports 0 meanwhile.
     */
    private List<Challenge> challenges;

    public ChallengePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return challenges != null ? challenges.size() : 0;
    }

    public Challenge getChallenge(int pPosition){
        // Has no null check, so this must only be called after setChallenges, with a position from
        // 0 to getCount() - 1.
        return challenges.get(pPosition);
    }

    @Override
    public Fragment getItem(int pPosition) {
        return ForeignChallengeFragment.newInstance(challenges.get(pPosition), Country.fromIsoCode(challenges.get(pPosition).getCountryFilter()));
    }

    public void setChallenges(List<Challenge> challenges){
        this.challenges = challenges;
        // Tells the pager to ask getCount and getItem again, so that the new list size takes
        // effect.
        notifyDataSetChanged();
    }
}
