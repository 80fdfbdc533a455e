/*
 * A borderless dialog that pages through every challenge sharing the mode of the one whose id
 * arrives in the arguments, opening on that challenge. onCreate builds the sorted list and the
 * start index. onCreateView hands them to the page adapter and sets up the ViewPager so
 * neighbouring pages peek in. Any event from a page closes the dialog.
 */
package app.core;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.views.pagination.ViewPagerIndicatorLayout;
import de.daldazo.vwconnect.R;

import java.util.LinkedList;

public class TrophyPagerDialogFragment extends DialogFragment implements DismissCallback, EventCallback
{

    private View rootView;

    private ViewPager viewPager;
    private FragmentPageAdapter pagerAdapter;
    private LinkedList<Challenge> challenges;
    private int startIndex = 0;

    @Override
    public void onEvent()
    {
        dismiss();
    }

    @Override
    public void onChildFragmentChanged(Fragment fragment)
    {
        // ignore
    }

    @Override
    public void dismiss()
    {
        // The call is skipped when the fragment is not attached, so a late event does nothing.
        if (isAdded())
        {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Bundle.getLong yields 0 when the "challenge_Id" key is absent.
        Challenge challenge = ChallengeRepository.instance.findChallengeById(getArguments().getLong("challenge_Id"));
        if (challenge != null)
        {
            challenges = ChallengeRepository.instance.getChallengesByMode(challenge.getMode());
            ChallengeRepository.instance.sortChallenges(challenges);
            startIndex = challenges.indexOf(challenge);
        }
        else
        {
            // An unknown id gives an empty pager that starts at position 0.
            challenges = new LinkedList<>();
            startIndex = 0;
        }

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ChallengeSimpleDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_showreel_trophy, null);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        pagerAdapter = new FragmentPageAdapter(getChildFragmentManager(), this, this, true);
        pagerAdapter.setItems(challenges);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        ViewPagerIndicatorLayout pagerIndicatorLayout = (ViewPagerIndicatorLayout) rootView.findViewById(R.id.viewPagerIndicator);

        Resources res = getContext().getResources();

        float density = res.getDisplayMetrics().density;

        float smallerScale = 1.0f;

        // On devices without background sync, the second scale factor drops to 0.9.
        if (!AvaCarApp.supportsBackgroundSync())
        {
            smallerScale = 0.9f;
        }

        viewPager.setPageTransformer(true, new ScalePageTransformer(0.7f, smallerScale), 0);
        viewPager.setAdapter(pagerAdapter);

        // The 25dp side padding, combined with clipToPadding false, lets adjacent pages show at
        // the edges. At density 2.0 this is 50px per side.
        viewPager.setPadding((int) (density * 25), 0, (int) (25 * density), 0);
        viewPager.setClipToPadding(false);
        // This runs after setAdapter, because the pager needs an adapter before it can jump to an
        // item.
        viewPager.setCurrentItem(startIndex);

        // The value is cast before it is negated. At density 2.0 the margin is -100px, which pulls
        // pages together.
        viewPager.setPageMargin((int) (50 * density) * -1);

        pagerIndicatorLayout.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
}
