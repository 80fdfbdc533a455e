/*
 * Builds the single challenge card shown in the home card pager: a score header with the current
 * level and total score, followed by three challenge slots. The constructor sorts the given
 * challenges by start time and keeps them. createCard then fills the first three slots through
 * bindChallenge, which either binds a ChallengeProgressView or swaps it for a placeholder image.
 * Touch listeners on each slot give press feedback and, on release, open either the challenge list
 * through the navigation callback or a ChallengeDialog for that challenge.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.content.Context;
import android.graphics.PorterDuff;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.ui.challenges.ChallengeProgressView;
import de.daldazo.avacar.ui.challenges.ChallengeDialog;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.Challenge;
import app.core.ChallengeLevel;
import app.core.CardPagerAdapter;
import app.core.NavigationCallback;
import app.core.HomeCardType;
import app.core.ScoreManager;
import app.core.TextHelper;
import app.core.ChallengeIconLoader;

public class ChallengeCardAdapter extends CardPagerAdapter {

    private static final String TAG = "EKvKoAmUrn";

    private FragmentActivity activity;
    /**
     * Sorted ascending by start time and never null after construction; only its first three
     * entries reach the card.
     */
    private List<Challenge> challenges;

    /**
     * Receives the navigation requests from the score header and from the placeholder slots.
     */
    NavigationCallback navigator;

    public ChallengeCardAdapter(FragmentActivity activity, List<Challenge> challenges, NavigationCallback homeNavigator) {
        this.activity = activity;

        if (challenges != null) {
            // Sorts the caller's own list in place, earliest start time first, so the card shows
            // the three earliest challenges; equal times compare as 0 and keep their order because
            // Collections.sort is stable.
            Collections.sort(challenges, (first, second) -> {
                if (first.getStartTime() == second.getStartTime()) {
                    return 0;
                } else if (first.getStartTime() > second.getStartTime()) {
                    return 1;
                }

                return -1;
            });
        }
        this.challenges = challenges;

        this.navigator = homeNavigator;

        // A null list becomes empty, so every slot later shows the placeholder instead of failing
        // on size().
        if (this.challenges == null) {
            this.challenges = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // Always one page: all challenges share one card, whatever the list size.
        return 1;
    }

    @Override
    public boolean hasItems() {
        // True even with no challenges, because the card still shows the score and the placeholder
        // slots.
        return true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is created, inserted at the front of the container and recorded in the
        // inherited container and views fields before the adapter reports a data change.
        View view = createCard(position, container);
        container.addView(view, 0);
        this.container = container;
        views.add(view);
        notifyDataSetChanged();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /*
    create Card based on whether challenges are present
     */
    private View createCard(int position, ViewGroup container) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_card_challenge, container, false);

        // Score and level are read from the shared ScoreManager when the card is built, so the
        // card shows those values until it is created again.
        int score = ScoreManager.INSTANCE.getTotalScore();
        ChallengeLevel level = ScoreManager.INSTANCE.getCurrentLevel();

        View scoreLayout = view.findViewById(R.id.layout_challenge_score);
        ImageView coronal = (ImageView) scoreLayout.findViewById(R.id.coronalIcon);
        TextView levelTextView = (TextView) scoreLayout.findViewById(R.id.levelTextView);
        TextView scoreTextView = (TextView) scoreLayout.findViewById(R.id.scoreTextView);

        coronal.setImageResource(level.getCoronalResource());
        levelTextView.setText(level.getStringResource());
        levelTextView.setTextColor(activity.getResources().getColor(level.getColor()));

        scoreTextView.setText(TextHelper.formatNumber(score));
        scoreLayout.setOnClickListener(v -> navigator.onNavigate(HomeCardType.SCORE));

        // Count of stored challenges; a slot whose index is at or above it gets null and so a
        // placeholder. With two challenges, slots 1 and 2 are bound and slot 3 becomes a
        // placeholder.
        int challenges = this.challenges.size();

        ChallengeProgressView challenge1 = (ChallengeProgressView) view.findViewById(R.id.challenge_1);
        TextView name1 = (TextView) view.findViewById(R.id.challenge_name_1);
        bindChallenge(challenge1, name1, challenges > 0 ? this.challenges.get(0) : null);

        ChallengeProgressView challenge2 = (ChallengeProgressView) view.findViewById(R.id.challenge_2);
        TextView name2 = (TextView) view.findViewById(R.id.challenge_name_2);
        bindChallenge(challenge2, name2, challenges > 1 ? this.challenges.get(1) : null);

        ChallengeProgressView challenge3 = (ChallengeProgressView) view.findViewById(R.id.challenge_3);
        TextView name3 = (TextView) view.findViewById(R.id.challenge_name_3);
        bindChallenge(challenge3, name3, challenges > 2 ? this.challenges.get(2) : null);

        return view;
    }

    /**
     * Replaces view by another one by inserting at the same index and copying the layout params
     *
     * @param oldView the view to replace
     * @param newView the new view
     */
    private void swapView(View oldView, View newView) {
        // Requires oldView to be attached; the new view takes the same child index and layout
        // params, so it occupies exactly the old view's place in the card layout.
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        newView.setLayoutParams(oldView.getLayoutParams());
        parent.addView(newView, index);
    }

    /**
     * Binds a challenge view to contents and replaces it with another view if challenge is not yet set
     *
     * @param view         the challenge view
     * @param nameTextView the corresponding TextView with the name
     * @param challenge    the challenge to bid. May be <code>null</code>.
     */
    private void bindChallenge(ChallengeProgressView view, TextView nameTextView, Challenge challenge) {
        // A missing challenge replaces the progress view with a clickable inactive-challenge image
        // rather than hiding the slot.
        if (challenge == null) {
            nameTextView.setText(R.string.challenge_new);

            ImageView imageView = new ImageView(activity);
            swapView(view, imageView);
            imageView.setImageResource(R.drawable.mychallenges_inactivechallenges);
            imageView.setClickable(true);

            imageView.setOnTouchListener((v, event) -> {
                // Action 1 is MotionEvent.ACTION_UP, 0 is ACTION_DOWN and 3 is ACTION_CANCEL;
                // returning true for every event keeps the gesture coming to this view up to the
                // release, and navigation happens only on release, never on cancel.
                if (1 == event.getAction()) {
                    //Stop press feedback mode
                    ((ImageView) v).clearColorFilter();
                    navigator.onNavigate(HomeCardType.CHALLENGES);
                    return true;
                } else if (event.getAction() == 0) {
                    //Set the press feedback mode
                    ((ImageView) v).setColorFilter(activity.getResources().getColor(R.color.vwGreyDark), PorterDuff.Mode.MULTIPLY);
                    return true;
                } else if (3 == event.getAction()) {
                    //Stop press feedback mode
                    ((ImageView) v).clearColorFilter();
                }

                return true;
            });
        } else {
            nameTextView.setText(challenge.getDisplayName());
            view.bindChallenge(challenge);
            // Same gesture handling as the placeholder, but feedback goes through setClicked and
            // release opens the detail dialog for the challenge captured here.
            view.setOnTouchListener((v, event) -> {

                if (1 == event.getAction()) {
                    //Stop press feedback mode
                    ((ChallengeProgressView) v).setClicked(false);
                    showChallengeDetails(v, challenge);
                    return true;
                } else if (event.getAction() == 0) {
                    //Set the press feedback mode
                    ((ChallengeProgressView) v).setClicked(true);
                    return true;
                } else if (3 == event.getAction()) {
                    //Stop press feedback mode
                    ((ChallengeProgressView) v).setClicked(false);
                }

                return true;
            });
        }
    }

    /**
     * Shows detail screen for selected challenge
     *
     * @param view      the clicked view
     * @param challenge the challenge (not <code>null</code>)
     */
    public void showChallengeDetails(View view, Challenge challenge) {
        // Starts the click animation on the view, then opens a ChallengeDialog looked up by the
        // challenge timestamp, not its start time, under an empty fragment tag.
        view.setAnimation(ChallengeIconLoader.getClickAnimation());

        ChallengeDialog challengeDialog = ChallengeDialog.createForChallenge(challenge.getTimestamp());
        challengeDialog.show(activity.getSupportFragmentManager(), "");

    }

}
