package de.daldazo.avacar.ui.challenges.gameprofile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.core.Challenge;
import de.daldazo.avacar.ui.challenges.ChallengeDialog;

/**
 * Pages of the trophy showreel: one ChallengeDialog per finished challenge, opened in profile mode
 * with the completion display, each handing its ready and close events to the showreel.
 */
public class ShowreelPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentCallback fragmentCallback;
    private final DismissListener dismissListener;
    private List<Challenge> challenges = new ArrayList<>();

    public ShowreelPagerAdapter(FragmentManager fragmentManager, FragmentCallback fragmentCallback, DismissListener dismissListener) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentCallback = fragmentCallback;
        this.dismissListener = dismissListener;
    }

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A challenge's id is its timestamp, the id the dialog looks up.
        ChallengeDialog page = ChallengeDialog.createWithMode(challenges.get(position).getTimestamp());
        page.setChallengeListener(fragmentCallback);
        page.setCloseListener(dismissListener);
        return page;
    }
}
