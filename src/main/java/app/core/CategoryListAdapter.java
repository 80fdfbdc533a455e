/*
 * Feeds an expandable list with one header row per foreign country followed by one per challenge
 * category, and gives each group a single child that hosts a fragment listing that category's
 * challenges. The constructor builds the group list once. getGroupView draws a row either as a
 * country greeting with a flag or as a category icon, title and unseen-count badge. When a
 * category's child is built, getChildView marks its challenges as seen in ChallengeRepository,
 * records it as the selected category, gathers its challenges through getChallengesOfCategory and
 * places a new fragment in the child container. updateUnseenCounts relies on countries coming
 * before categories in the group list.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.ExpandedCategoryFragment;
import de.daldazo.avacar.ui.challenges.ForeignChallengesActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.FlagView;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * special adapter for the listing categories in the challenge list
 */
public class CategoryListAdapter extends BaseExpandableListAdapter {

	/**
	 * tag for logging purpose
	 */
	private final static String TAG = "kgiN7H0UZg";

	/**
	 * group of a challenge category or a foreign country
	 */
	private class CategoryGroup {
		/**
		 * Null for country groups; the constructor sets exactly one of category and country.
		 */
		private ChallengeCategory category;

		private Country country;

		private List<Challenge> challenges = new ArrayList<Challenge>();

		/**
		 * Badge count written by updateUnseenCounts, reset to 0 when the group's child view is
		 * built, and shown by getGroupView only when above 0.
		 */
		private int unseenCount;

		private CategoryGroup(ChallengeCategory category, Country country) {
			this.category = category;
			this.country = country;
		}
	}

	/**
	 * view holder
	 */
	private static class CategoryViewHolder {

		ImageView icon;
		TextView title;
		TextView subtitle;
		ImageView unseenBubble;
        ImageView indicator;
		FlagView flag;
	}

	/**
	 * Tag of a child container; it remembers the challenge list last given to its fragment so
	 * getChildView can skip rebuilding it.
	 */
	private static class ExpandedContainerHolder {
		private List<Challenge> challenges;
	}
	/**
	 * groups
	 */
	private List<CategoryGroup> groups = new ArrayList<CategoryGroup>();

    /**
     * Replaced only by a non-empty list, so its size equals the number of country groups at the
     * head of groups; updateUnseenCounts uses it as an offset.
     */
    private List<Country> countries = new ArrayList<>();

	private Activity activity;

	/**
	 * constructor
	 */
	public CategoryListAdapter(Activity activity, FragmentManager fragmentManager, List<Country> countries) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
        // Country groups go first, in the given order, and category groups follow.
        if (countries != null && !countries.isEmpty()) {
            this.countries = countries;
            for(Country c : countries){
                groups.add(new CategoryGroup(null, c));
            }
        }
	    for (ChallengeCategory category : ChallengeCategory.values()) {
			groups.add(new CategoryGroup(category, null));
		}
        // Drops the group of the last ChallengeCategory constant, so that category is never
        // listed; for example, 2 countries and 5 categories leave 6 groups.
        groups.remove(groups.size()-1);
    }

    private String getCountryName(Country country) {
        // A constant named ABC is looked up as the string resource country_abc in the app package.
        String formated = "country_"+ country.name();

        int ressourceId = activity.getResources().getIdentifier(formated.toLowerCase(), "string", AvaCarApp.getInstance().getPackageName());
        // getIdentifier gives 0 for an unknown name and getString then throws, so a missing
        // translation is logged and yields an empty name.
        try {
            return activity.getResources().getString(ressourceId);
        } catch (Exception e){
            AppLog.logException(e);
            return "";
        }
    }

	/**
	 * returns if available the list of challenges of the given category
	 */
	public List<Challenge> getChallengesOfCategory(ChallengeCategory category) {
		List<Challenge> r = new ArrayList<Challenge>();

		// The unfinished challenges go through findChallengesInCategory, whose returned list is
		// extended in place and so must be mutable.
		r.addAll(ChallengeRepository.INSTANCE.getUnfinishedOverCategories(category));
		List<Challenge> result = ChallengeRepository.INSTANCE.findChallengesInCategory(category, r);
		// Lists are appended without removing duplicates, so a challenge returned by several
		// queries can appear more than once.
		result.addAll(ChallengeRepository.INSTANCE.getLocationChallenges(category));
		result.addAll(ChallengeRepository.INSTANCE.getUnlockedNotStartedChallenges(category));
		result.addAll(ChallengeRepository.INSTANCE.getStartableChallenges(category));
		result.addAll(ChallengeRepository.INSTANCE.getAvailableChallenges(category));

		// Unlocked challenges minus the unlocked-not-started ones are the started ones; removeAll
		// strips every occurrence of them, whichever query added them.
		List<Challenge> started = new ArrayList<Challenge>(ChallengeRepository.INSTANCE.getUnlockedChallenges(category));
		started.removeAll(ChallengeRepository.INSTANCE.getUnlockedNotStartedChallenges(category));
		result.removeAll(started);

		// Logs the full list at error level on every call; a null category would throw here.
		AppLog.error(TAG, "getChallengesOfCategory " + category.name() + ": " + result.toString());

		return result;
	}

    private FragmentManager fragmentManager;

	/**
	 * Category of the group whose child view was built last; a country group sets it to null.
	 */
	private ChallengeCategory selectedCategory;

	public ChallengeCategory getSelectedCategory() {
		return selectedCategory;
	}

	/**
	 * updates all unseen challenge counts
	 * 
	 * @param newcounts
	 */
	public void updateUnseenCounts(int[] newcounts) {
		// Stops one entry short, leaving the last count for the dropped category unused; entry i
		// goes to group i + countries.size(), so with 2 countries newcounts[0] lands in group 2,
		// the first category. An empty array changes nothing, and too many entries would throw.
		for (int i = 0; i < newcounts.length - 1; i++) {
			CategoryGroup group = groups.get(i + countries.size());
			AppLog.error(TAG, "Newcount[" + i + "] : " + newcounts[i] + " Challenges unseen in Kategorie " + group.category );
			group.unseenCount = newcounts[i];
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// isEmpty from BaseExpandableListAdapter is true when getGroupCount() is 0.
		if (groups != null && !isEmpty()) {
			return groups.get(groupPosition).challenges.get(childPosition);
		}

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	// get container-view as child view
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

		// Building the child counts as opening the group: challenges are hidden, the badge is
		// cleared and the selection is recorded before the country check, so country groups also
		// reset their count.
		final CategoryGroup group = (CategoryGroup) getGroup(groupPosition);
		ChallengeRepository.INSTANCE.hideChallengesOfCategory(group.category);
		group.unseenCount = 0;

		selectedCategory = group.category;


        if (group.country != null) {
            return null;
        }




        ExpandedCategoryFragment expandedCategory;
		ExpandedContainerHolder expandedHolder;
		if (view == null) {
			expandedHolder = new ExpandedContainerHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.expanded_category_container, null);
			view.setTag(expandedHolder);

		}
		// Read back from the tag so that a recycled container keeps its last list for the
		// comparison below.
		expandedHolder = (ExpandedContainerHolder) view.getTag();
		List<Challenge> challenges = getChallengesOfCategory(getSelectedCategory());
		// Placing a fragment lays the list out again, which asks for this view again: a container
		// that already shows these challenges keeps its fragment, or the two would repeat without end.
		if (challenges.equals(expandedHolder.challenges)) {
			return view;
		}
		// Stored before the fragment is placed, so the layout pass the transaction causes finds an
		// equal list and returns early.
		expandedHolder.challenges = challenges;
		expandedCategory = new ExpandedCategoryFragment();

		expandedCategory.setChallenges(challenges);
		expandedCategory.setContentView(view);

		// replace removes any fragment already in the container frame; commit schedules the change
		// instead of running it at once.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.category_framelayout_container, expandedCategory);
		fragmentTransaction.commit();
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups != null && !groups.isEmpty()) {
			// Every group reports exactly one child, the container, however many challenges it
			// holds.
			return 1;
		}

		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null && !groups.isEmpty()) {
			return groups.get(groupPosition);
		}

		return null;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 *
	 * @param b If the group is currently expanded
	 * @param convertView Old view to reuse, if possible
	 * @return The View corresponding to the group at the specified position.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup parent) {

		final CategoryGroup group = (CategoryGroup) getGroup(groupPosition);

		final ChallengeCategory category = group.category;
        final Country country = group.country;
		CategoryViewHolder holder;
		View view = convertView;
		// A new row is inflated and its views are cached in a holder; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new CategoryViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.row_challenge_category2, null);

			holder.title = (VWTypeFaceTextView) view.findViewById(R.id.category_name);
			holder.subtitle = (VWTypeFaceTextView) view.findViewById(R.id.category_name_sub);
			holder.icon = (ImageView) view.findViewById(R.id.badgeView);
            holder.flag = (FlagView) view.findViewById(R.id.flagView);
			holder.unseenBubble = (ImageView) view.findViewById(R.id.unseenItems_bubble);
            holder.indicator = (ImageView) view.findViewById(R.id.iv_group_indicator);
			view.setTag(holder);
		} else {
			holder = (CategoryViewHolder) view.getTag();
		}

        // Each branch sets every visibility it relies on, because a recycled row may come from the
        // other kind of group.
        if (country != null) {
            String name = getCountryName(country);
            // The welcome header is translated into the country's primary language, and "!" is
            // appended.
            String welcome = AccessibilityHelper.getTranslation(R.string.onboarding_opener_welcome_header, AvaCarApp.getInstance(), country.getPrimaryLanguage()) + "!";

            holder.title.setText(welcome);
			// The badge slot shows an arrow instead of a count; the indicator is made invisible
			// rather than gone, so it still takes up its space.
			holder.unseenBubble.setImageResource(R.drawable.miniicons_arrow);
            holder.unseenBubble.setBackground(null);
            holder.unseenBubble.setVisibility(View.VISIBLE);
            holder.indicator.setVisibility(View.INVISIBLE);

			String subtitle = String.format(activity.getString(R.string.challenge_category_foreign_subtitle), name);
			holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
			holder.flag.setVisibility(View.VISIBLE);
			holder.flag.setCountryCode(country.getIsoCode());
			holder.flag.invalidate();

            return view;
        }

        holder.subtitle.setVisibility(View.GONE);
        holder.flag.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.indicator.setVisibility(View.VISIBLE);
		// icon
		holder.icon.setImageResource(category.getIconRes());

		// title
		holder.title.setText(category.getTitleRes());

		// unseen bubble
		boolean showbubble = group.unseenCount > 0;
		if (showbubble) {
			Context context = AvaCarApp.getInstance().getApplicationContext();
			// The count is drawn as text into a bitmap over the notification circle shape, so 3
			// unseen challenges give a badge reading 3.
			Bitmap bitmap = BadgeRenderer.render(context, String.valueOf(group.unseenCount), R.drawable.shape_challenge_notification_circle);
            holder.unseenBubble.setImageBitmap(bitmap);
            holder.unseenBubble.setVisibility(View.VISIBLE);
		} else {
            holder.unseenBubble.setVisibility(View.GONE);
        }

		// b is true while the group is expanded, which selects the "less infos" icon.
		if (b) {
            holder.indicator.setImageResource(R.drawable.miniicons_lessinfos);
		} else {
            holder.indicator.setImageResource(R.drawable.miniicons_moreinfos);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is 0, so ids are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// A child only hosts the fragment and cannot be selected itself.
		return false;
	}

}
