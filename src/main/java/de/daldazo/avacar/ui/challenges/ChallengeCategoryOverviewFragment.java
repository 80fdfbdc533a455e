package de.daldazo.avacar.ui.challenges;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.core.TripEventListener;
import app.core.CategoryListAdapter;
import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.CountryTracker;
import app.core.TrackedFragment;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

/**
 * Lists visited countries that still have open challenges. It is registered with ChallengeRepository
 * only between onResume and onPause, and every store callback just refreshes the list.
 */
public class ChallengeCategoryOverviewFragment extends TrackedFragment implements TripEventListener
{
   private static final String TAG = "e2aduAmLIU";

	private ExpandableListView categoryList;


	private CategoryListAdapter adapter;

	private List<Country> countries;

	private int expandedGroup = -1;


	
	
	
	@Override
	public void onTripsRemoved(List<Challenge> items)
	{
		refreshList();

	}

	@Override
	public void onTripsAdded(List<Challenge> items)
	{
		refreshList();

	}

	@Override
	public void onTripSaved(Challenge item)
	{
		refreshList();

	}

	@Override
	public void onTripResumed(Challenge item)
	{
		refreshList();

	}

	@Override
	public void onTripPaused(Challenge item)
	{
		refreshList();

	}

	@Override
	public void onTripStopped(Challenge item)
	{
		refreshList();

	}

	/**
	 * Collapsing and re-expanding the tracked group forces its children to rebuild. Nothing
	 * happens when no group has been expanded.
	 */
	private void refreshList()
	{
		categoryList.invalidate();
		if (expandedGroup != -1)
		{
			categoryList.collapseGroup(expandedGroup);
			categoryList.expandGroup(expandedGroup);
		}
	}

	public ChallengeCategoryOverviewFragment()
	{
	}


	/**
	 * Rebuilt on every resume. Removal goes through a separate list because removing while
	 * iterating over countries would throw ConcurrentModificationException.
	 */
	private void setupVisitedCountries()
	{
	    AppLog.error(TAG, "SetupVisitedCountries");
		countries = CountryTracker.instance.getVisitedCountries();
		List<Country> toRemove = new ArrayList<>();
		for (Country c : this.countries)
		{
			if (!this.hasOpenChallenges(c))
			{
				toRemove.add(c);
			}
		}
		AppLog.error(TAG,"visited countries before : " + countries.size() + " " + countries.toString());
		countries.removeAll(toRemove);
        AppLog.error(TAG,"visited countries after : " + countries.size() + " " + countries.toString());
		// the rows' pages go to the manager that hosts this screen: as this screen's children they would be put back
		// before the list has rows when its view is made again (back from a page of the bottom-bar host)
		adapter = new CategoryListAdapter(getActivity(), getParentFragmentManager(), countries);

	}

	/**
	 * The chosen home country never counts. Any other country counts only if at least one of its
	 * challenges is not visible yet, so no challenges means false.
	 */
	private boolean hasOpenChallenges(Country                 country)
	{
		// The "-" default is used when no country has been chosen.
		String cc = PreferenceStore.INSTANCE.getString("chosen_country", "-");
		if (cc.equalsIgnoreCase(country.getIsoCode()))
		{
			return false;
		}
		List<Challenge> challengesForCountry = ChallengeRepository.INSTANCE
				.getChallengesForCountry					(country);
		// true if the country has any challenge that is not visible yet
		for (Challenge currChallenge : challengesForCountry)
			if (!currChallenge.isVisible())
				return true;
		return false;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_challenge_category_overview2, container, false);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// the rows' pages leave the host's manager with this screen, or the host's recreation puts them back without
		// their row; while the host is recreated or ends, they stay with it and with this screen
		if (isRemoving())
		{
			FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
			for (Fragment page : getParentFragmentManager().getFragments())
				if (page instanceof ExpandedCategoryFragment)
					transaction.remove(page);
			transaction.commit();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AppLog.error(TAG, "ChallengeCatgoryOF2 : onPause");
		// a group the user closed again is not opened at the next resume
		expandedGroup = categoryList.isGroupExpanded(expandedGroup) ? expandedGroup : -1;
		ChallengeRepository.INSTANCE.removeListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AppLog.error(TAG, "ChallengeCatgoryOF : onResume");
		// The listener is added before the adapter is rebuilt, and categoryList already exists by
		// then, so refreshList can run.
		ChallengeRepository.INSTANCE.registerListener(this);
		setupVisitedCountries();
		adapter.updateUnseenCounts(ChallengeRepository.INSTANCE.getChallengeCountsByCategory());
		categoryList.setAdapter(adapter);
		// the new adapter shows every group closed: the one the user left open opens again
		refreshList();
		// In the bottom-bar host the toolbar's score action leads to the score and trophies from here
		MainMenuManager.MenuAction.SCORE.show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		categoryList = (ExpandableListView) view.findViewById(R.id.list_view_categories);
		// A valid group opens ForeignChallengesActivity instead of expanding. Returning true
		// consumes the click. Out-of-range positions return false and fall back to default
		// expansion.
		categoryList.setOnGroupClickListener((ExpandableListView parent, View v, int groupPosition,
				long id) -> {
            int size = countries.size();
            if (size > 0 && groupPosition < size)
            {
                Intent countryIntent =
                        new Intent(ChallengeCategoryOverviewFragment.this
                                .getActivity(), ForeignChallengesActivity
                                .class);
                String code = countries.get(groupPosition).getIsoCode();
                AppLog.error(TAG,"Starting ForeignChallengesActivity with Country " + code);
                countryIntent.putExtra("countrycode", code);
                startActivity(countryIntent);
                categoryList.collapseGroup(groupPosition);
                return true;
            }
            else
                return false;
		});
		categoryList.setOnGroupExpandListener(groupPosition -> {
            // Only one group stays expanded. A different previously expanded group is collapsed
            // first.
            if (expandedGroup == -1 || expandedGroup == groupPosition)
            {

            }
            else
            {
                categoryList.collapseGroup(expandedGroup);
            }

            expandedGroup = groupPosition;

            // Scrolls the newly expanded group into view.
            categoryList.setSelection(groupPosition);

        });
	}



}
