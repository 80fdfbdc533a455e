/*
 * Feeds the trophy grid of one category from its own copy of a challenge list, which setChallenges
 * replaces and follows with a refresh. getView reuses an ImageView when one is passed in and loads
 * the badge bitmap from ChallengeRepository. It then attaches a click listener that reports the
 * bound challenge and position to whichever select listener is set at tap time.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.daldazo.avacar.ui.challenges.gameprofile.TrophyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The trophy wall grid of one category: each cell shows the badge of a completed challenge, and
 * tapping it tells the select listener which challenge at which position was chosen.
 */
public class ChallengeAdapter extends BaseAdapter {
    private final Activity activity;
    private List<Challenge> challenges;
    private TrophyFragment.ChallengeSelectListener selectListener;

    public ChallengeAdapter(Activity activity, List<Challenge> challenges) {
        this.activity = activity;
        // Later changes to the caller's list are not seen until setChallenges is called. Passing
        // null throws here.
        this.challenges = new ArrayList<>(challenges);
    }

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = new ArrayList<>(challenges);
        notifyDataSetChanged();
    }

    public void setChallengeSelectListener(TrophyFragment.ChallengeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public Challenge getItem(int position) {
        return challenges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across a setChallenges call that
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Layout params and bounds adjustment are applied only to a view created because no
        // convertView came in. A recycled view keeps the settings it already has.
        ImageView badge = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        if (convertView == null) {
            badge.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            badge.setAdjustViewBounds(true);
        }
        Challenge challenge = getItem(position);
        badge.setImageBitmap(ChallengeRepository.instance.getChallengeBitmap(challenge));
        // The listener is replaced on every bind, so a recycled cell reports its current challenge
        // and position. selectListener is read at click time, so a listener set after binding
        // still receives taps.
        badge.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onChallengeSelected(challenge, position);
            }
        });
        return badge;
    }
}
