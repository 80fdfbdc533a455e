/*
 * Backs an Android expandable list whose groups are country rows followed by challenge category
 * rows, each group having a single child. The group list is built once in init, and
 * updateUnseenCounts relies on that country-first order to find category groups by offset.
 * getGroupView binds a recycled row holder and switches between a flag-and-subtitle layout for
 * countries and a badge, indicator and unseen-bubble layout for categories through
 * updateFlagLayout. getChildView does work only for category groups: it resets the unseen count,
 * builds the challenge list with buildChallenges and puts a fresh ExpandedCategoryFragment into
 * the child container through a fragment transaction.
 */
package app.core

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.views.FlagView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import java.util.ArrayList
import java.util.Locale

class CategoryExpandableListAdapter(private val activity: Activity,
                                    private val fragmentManager: FragmentManager,
                                    countries: List<Country>?,
                                    private var listener: CategoryListener?) : BaseExpandableListAdapter() {
    /**
     * Set by getChildView to the group being bound and then passed to buildChallenges, so it
     * always holds the most recently bound group's category.
     */
    private var currentCategory: ChallengeCategory? = null
    /**
     * Order is fixed after init: all country groups first, then the categories; ids and the
     * unseen-count offset depend on this.
     */
    private val groups = ArrayList<CategoryGroup>()
    /**
     * Stays empty when the constructor gets null or an empty list; its size is the index of the
     * first category group.
     */
    private var countries : List<Country> = ArrayList()

    /**
     * As built by init, exactly one of category and country is non-null; getChild reads rows from
     * trips.
     */
    inner class CategoryGroup(val category: ChallengeCategory?, val country: Country?) {
        var unseenCount = 0
        val trips: MutableList<Trip> = ArrayList()
    }

    init {

        // Example: two countries and five enum categories give groups [c1, c2, cat1..cat4] after
        // the last category is removed.
        if( countries != null && countries.isNotEmpty()) {
            this.countries = countries
            for (country in countries) {
                groups.add(CategoryGroup(null, country))
            }
        }

        for (category in ChallengeCategory.values()) {
            groups.add(CategoryGroup(category, null))
        }
        // The last category is not shown
        groups.removeAt(groups.size - 1)
    }

    /**
     * The category must be non-null, because the list built for null is dereferenced with !!;
     * getChildView calls this only for category groups.
     */
    private fun buildChallenges(category: ChallengeCategory?): List<Challenge>? {
        var challenges: MutableList<Challenge> = ArrayList()
        val challengeManager = ChallengeManager
        // This full list is only the input to getNewChallenges; the filtered result replaces it
        // below.
        challenges.addAll(challengeManager.getCategoryChallenges(category))
        // Just take over all the unseen challenges that are returned by the ChallengeManager.
        val filteredChallenges : MutableList<Challenge>? =
            if (category == null) null else challengeManager.getNewChallenges(category, challenges).toMutableList()
        filteredChallenges!!.addAll(challengeManager.getActiveChallenges(category))
        filteredChallenges.addAll(challengeManager.getCompletedChallenges(category))
        filteredChallenges.addAll(challengeManager.getExplorationChallenges(category))
        filteredChallenges.addAll(challengeManager.getTripChallenges(category))
        // Excluded challenges are removed after all additions, so they drop out even if one of the
        // lists above added them.
        filteredChallenges.removeAll(challengeManager.getExcludedChallenges(category).toSet())
        // When the current vehicle is ready, the electro challenges are also taken out.
        if (ActiveVehicleManager.isCurrentVehicleReady()) {
            filteredChallenges.removeAll(challengeManager.getElectroChallenges().toSet())
        }
        challenges = filteredChallenges
        // some logging
        VwcLogger.debug(TAG, "getChallengesOfCategory " + category?.name + ": " + challenges)
        return challenges
    }

    /**
     * Builds a string resource key from the country name, lower-cased, for example a country named
     * DE gives country_de, and looks it up in the app package.
     */
    private fun getCountryName(country: Country): String {
        var name = "country_" + country.name
        val res: Resources = activity.resources
        name = name.lowercase(Locale.getDefault())
        // getIdentifier returns 0 when no such resource exists; getString(0) then throws and the
        // catch yields an empty name.
        val resID: Int = res.getIdentifier(name, "string", AvaCarApp.getInstance().packageName)
        var result : String
        try {
            result = activity.resources.getString(resID);
        } catch (e : Exception) {
            VwcLogger.logThrowable(e)
            result = "";
        }
        return result
    }

    /**
     * Shows either the flag or the badge, hides the other with GONE so it takes no space, and pins
     * the text container's start, top and bottom to whichever is shown.
     */
    private fun updateFlagLayout(holder: CategoryGroupViewHolder, flag: Boolean) {
        val set = ConstraintSet()
        set.clone(holder!!.textContainer)
        var endId: Int
        if (flag) {
            holder!!.badgeView!!.visibility = View.GONE
            holder!!.flagView!!.visibility = View.VISIBLE
            endId = R.id.flagView
        } else {
            holder!!.flagView!!.visibility = View.GONE
            holder!!.badgeView!!.visibility = View.VISIBLE
            endId = R.id.badgeView
        }
        set.connect(R.id.textContainer, ConstraintSet.START, endId, ConstraintSet.END, 0)
        set.connect(R.id.textContainer, ConstraintSet.BOTTOM, endId, ConstraintSet.BOTTOM, 0)
        set.connect(R.id.textContainer, ConstraintSet.TOP, endId, ConstraintSet.TOP, 0)
        set.applyTo(holder!!.textContainer)
    }

    /**
     * Filled once when a row is inflated and stored in the view's tag, so recycled rows skip the
     * findViewById calls.
     */
    private class CategoryGroupViewHolder {
        var nameView: TextView? = null
        var subtitleView: TextView? = null
        var badgeView: ImageView? = null
        var flagView: FlagView? = null
        var textContainer: ConstraintLayout? = null
        var unseenBubble: ImageView? = null
        var indicatorView: ImageView? = null
        var separator: View? = null
    }

    /**
     * Empty marker stored in the tag of newly inflated child views.
     */
    private class ChildViewHolder {}

    override fun getChild(groupPosition: Int, childPosition: Int): Trip? {
        // isEmpty reflects the group count; a childPosition past the end of trips throws.
        val group = if (isEmpty()) null else groups[groupPosition]
        return group?.trips?.get(childPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Example: group 3, child 0 gives 3000; ids stay distinct while a group has fewer than
        // 1000 children.
        return (groupPosition * 1000 + childPosition).toLong()
    }

    override fun getChildView(groupPosition: Int,
                              childPosition: Int,
                              isLastChild: Boolean,
                              convertView: View?,
                              parent: ViewGroup): View {
        val group = getGroup(groupPosition)
        ChallengeManager.ensureCategoryLoaded(group!!.category)
        // Opening a group counts as seeing its challenges; the bubble disappears the next time
        // getGroupView binds this row.
        group.unseenCount = 0
        currentCategory = group.category
        var view = convertView
        if (view == null) {
            val holder = ChildViewHolder()
            // Inflated without a parent, so the root's layout params are not applied from the
            // list.
            view = LayoutInflater.from(activity).inflate(R.layout.expanded_category_container, null)
            view.tag = holder
        }

        // only show Challenges for Categories, not for Countries
        if ( group?.country != null ) {
            // Country groups return an empty container and create no fragment.
            return view!!
        }

        // A new fragment replaces the one in the child's container each time this view is built. The
        // flag tells it whether this is the last group.
        val fragment = ExpandedCategoryFragment.newInstance(groupPosition == groupCount - 1)
        fragment.setListener(listener)
        fragment.setChallenges(buildChallenges(currentCategory))
        fragment.setSeparatorView(view)
        // commit is asynchronous, so the fragment attaches after this view has been returned to
        // the list.
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.category_framelayout_container, fragment)
        transaction.commit()
        return view!!
    }

    /**
     * Every group has exactly one child, the container view, whatever the group holds.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groups.isEmpty()) {
            0
        } else 1
    }

    override fun getGroup(groupPosition: Int): CategoryGroup? {
        return if (groups.isEmpty()) null else groups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groups!!.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Position-based ids count as stable because the group list never changes after init.
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val group = getGroup(groupPosition)
        val category : ChallengeCategory? = group!!.category
        val country: Country? = group!!.country

        var holder : CategoryGroupViewHolder
        var view : View?
        if (convertView == null) {
            holder = CategoryGroupViewHolder()
            view = LayoutInflater.from(activity).inflate(R.layout.row_challenge_category_d6, null)
            holder.nameView = view!!.findViewById<View>(R.id.category_name) as VWTypeFaceTextView
            holder.subtitleView = view!!.findViewById<View>(R.id.category_name_sub) as VWTypeFaceTextView
            holder.badgeView =
                (view.findViewById<View>(R.id.badgeView) as ImageView?)
            holder.flagView =
                (view.findViewById<View>(R.id.flagView) as FlagView?)
            holder.textContainer =
                (view.findViewById<View>(R.id.textContainer) as ConstraintLayout?)
            holder.unseenBubble =
                (view.findViewById<View>(R.id.unseenItems_bubble) as ImageView?)
            holder.indicatorView = (view.findViewById<View>(R.id.iv_group_indicator) as ImageView?)
            holder.separator = view.findViewById<View>(R.id.separator_smooth_end)

            view.tag = holder

        } else {
            view = convertView
            holder = view.tag as CategoryGroupViewHolder
        }

        if(country != null) {
            // Country View
            val countryName = getCountryName(country);
            val titleNameKey = R.string.onboarding_opener_welcome_header
            // The welcome header is translated into the country's own language, with an
            // exclamation mark appended.
            holder!!.nameView!!.text = RichText.getTranslation(titleNameKey, AvaCarApp.getInstance(), country!!.languageFromCode) + "!"
            holder.unseenBubble!!.setImageResource(R.drawable.miniicons_arrow)

            // The arrow is tinted only when background sync is supported; the tint is not cleared
            // otherwise.
            if ( AvaCarApp.supportsBackgroundSync()) {
                holder.unseenBubble!!.setColorFilter(ContextCompat.getColor(activity, R.color.blue200))
            }
            // Clearing the background removes the notification circle a recycled category row may
            // have set.
            holder.unseenBubble!!.background = null
            holder.unseenBubble!!.setVisibility(View.VISIBLE)
            holder.indicatorView!!.setVisibility(View.INVISIBLE)
            // Uses the localized country name, which is empty when the resource lookup failed.
            holder.subtitleView!!.setText(String.format(
                    activity.getString(R.string.challenge_category_foreign_subtitle), countryName))
            holder.subtitleView!!.setVisibility(View.VISIBLE)
            updateFlagLayout(holder, true)
            holder.flagView!!.setCountryCode(country!!.isoCode)
            holder.flagView!!.invalidate()
            holder.separator!!.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView!!.setVisibility(View.GONE);
            updateFlagLayout(holder, false);
            holder.indicatorView!!.setVisibility(View.VISIBLE);
            holder.badgeView!!.setImageResource(category!!.iconRes);
            holder.nameView!!.setText(category!!.titleRes);

            // The badge bitmap is regenerated on each bind from the current count, for example 3
            // draws "3" on the circle shape.
            if (group!!.unseenCount > 0) {
                holder.unseenBubble!!.setImageBitmap(
                        BitmapUtils.createBadgeBitmap(AvaCarApp.getInstance().getApplicationContext(),
                                group.unseenCount.toString(), R.drawable.shape_challenge_notification_circle));
                holder.unseenBubble!!.setVisibility(View.VISIBLE);
            } else {
                holder.unseenBubble!!.setVisibility(View.GONE);
            }

            // Example: two countries plus four categories make six groups, so position 5 is last.
            val isLastGroup = groupPosition == groups.size - 1;
            if (isExpanded) {
                holder.indicatorView!!.setImageResource(R.drawable.miniicons_lessinfos);
                if (isLastGroup) {
                    holder.separator!!.setVisibility(View.VISIBLE);
                } else {
                    holder.separator!!.setVisibility(View.VISIBLE);
                }
            } else {
                holder.indicatorView!!.setImageResource(R.drawable.miniicons_moreinfos);
                if (isLastGroup) {
                    // A collapsed last group hides its separator; INVISIBLE keeps the row height
                    // unchanged.
                    holder.separator!!.setVisibility(View.INVISIBLE);
                } else {
                    holder.separator!!.setVisibility(View.VISIBLE);
                }
            }

            // the first group always shows its separator
            if (groupPosition == 0) {
                holder.separator!!.setVisibility(View.VISIBLE);
            }
        }
        return view!!
    }

    override fun hasStableIds(): Boolean {
        // Tells the list that the ids from getGroupId and getChildId identify the same items
        // across data changes.
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows are never reported as selectable.
        return false
    }

    /**
     * Entry i goes to groups[countries.size + i], for i from 0 up to size minus 2; an array of
     * length 0 or 1 changes nothing. Example: two countries and counts [4, 1, 0, 7] set groups 2,
     * 3 and 4 to 4, 1 and 0. Call notifyDataSetChanged afterwards to redraw the bubbles.
     */
    fun updateUnseenCounts(newCount: IntArray) {
        var i = 0
        val body = newCount.size - 1
        if (body > 0) {
            do {
                val group = groups.get(countries.size + i)
                VwcLogger.debug(TAG, "NewCount[" + i + "] : " + newCount[i] + " Challenges unseen in Category " + group?.category)

                if (group != null) {
                    group.unseenCount = newCount[i]
                }
            } while (++i < body)
        }
    }

    companion object {
        /**
         * Log tag shared by the debug calls in this class.
         */
        private val TAG = CategoryExpandableListAdapter::class.java.simpleName
    }
}
