/*
 * Lists the visited countries that still have a challenge whose enabled flag is off as groups of
 * an expandable list, and a tap on such a group opens that country's foreign challenges instead of
 * expanding it. onCreateView builds the adapter through createAdapter, which filters the tracker's
 * countries with hasIncompleteChallenges, then wires the group click and expand handlers.
 * selectedGroup is shared by onGroupExpand, onGroupClick and refreshList. The fragment is added as
 * a ChallengeManager listener in onResume and removed in onPause, and every trip callback calls
 * refreshList to redraw the open group.
 */
package de.daldazo.avacar.ui.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.AddressListConverter
import app.core.CategoryExpandableListAdapter
import app.core.Challenge
import app.core.ChallengeManager
import app.core.ChallengeNavDirections
import app.core.CountryTracker
import app.core.HomeFragment
import app.core.LocationPermissionDialog
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.Refreshable
import app.core.StringUtils
import app.core.ToolbarActivity
import app.core.TripEventListener
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.views.layouts.VWConstraintLayout
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager
import androidx.navigation.Navigation

class ChallengeCategoryOverviewFragment : HomeFragment(), TripEventListener,
    Refreshable {

    private val tag = ChallengeCategoryOverviewFragment::class.java.simpleName

    /**
     * Position of the one open group, or -1 when none is open.
     */
    private var selectedGroup: Int = -1
    private var configAdapter: CategoryExpandableListAdapter? = null
    private lateinit var expandableListView: ExpandableListView
    /**
     * Passed to the adapter; onGroupClick reads it by group position.
     */
    private var countries: MutableList<Country> = mutableListOf()

    private fun createAdapter(): CategoryExpandableListAdapter? {
        VwcLogger.debug(tag, "ConfigAdapter - start")
        // Reassigned on every call, so the adapter built below gets this same list.
        countries = AddressListConverter.convert(CountryTracker.instance.visitedCountries)
        val removeList = arrayListOf<Country>()
        for (c in countries) {
            // Countries are collected here and removed after the loop, so the list is not changed
            // while it is being iterated.
            if (!hasIncompleteChallenges(c))
                removeList.add(c)
        }
        VwcLogger.debug(tag, "visited countries before : " + countries.size + " " + countries)
        countries.removeAll(removeList)
        VwcLogger.debug(tag, "visited countries after : " + countries.size + " " + countries)

        val fragmentActivity = activity
        // The activity is null when the fragment is not attached, and then no adapter is built and
        // null is returned.
        val adapter = fragmentActivity?.let {
            CategoryExpandableListAdapter(
                it,
                parentFragmentManager,
                countries,
                this
            )
        }

        // The safe call skips the count update when no adapter was built.
        adapter?.updateUnseenCounts(ChallengeManager.instance.challengeCountsByCategory)

        VwcLogger.debug(tag, "ConfigAdapter - end")
        return adapter
    }

    private fun refreshList() {
        expandableListView.invalidate()
        // Collapsing and then expanding the open group makes the list build that group's child
        // rows again. With no open group, the view is only invalidated.
        if (selectedGroup != -1) {
            expandableListView.collapseGroup(selectedGroup)
            expandableListView.expandGroup(selectedGroup)
        }
    }

    private lateinit var listContainer: VWConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(R.layout.fragment_challenge_category_overview2, container, false)
        listContainer = view.findViewById(R.id.expandableListContainer)
        expandableListView = view.findViewById(R.id.list_view_categories)
        gpsDialogHandler = LocationPermissionDialog(activity as ToolbarActivity)
        configAdapter = createAdapter()
        expandableListView.setAdapter(configAdapter)
        expandableListView.setStackFromBottom(false)
        expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
        expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL)
        expandableListView.setOnGroupClickListener { parent, v, groupPosition, id ->
            onGroupClick(
                parent,
                v,
                groupPosition,
                id
            )
        }
        expandableListView.setOnGroupExpandListener { groupPosition -> onGroupExpand(groupPosition) }
        return view
    }

    private fun onGroupExpand(groupPosition: Int) {
        // Keeps at most one group open. For example, if group 2 is open and group 4 is expanded,
        // group 2 collapses, selectedGroup becomes 4 and the list moves to it.
        if (selectedGroup != -1 && selectedGroup != groupPosition) {
            expandableListView.collapseGroup(selectedGroup)
        }
        selectedGroup = groupPosition
        expandableListView.setSelection(groupPosition)
    }

    private fun onGroupClick(
        parent: ExpandableListView,
        v: View,
        groupPosition: Int,
        id: Long
    ): Boolean {
        val size = countries.size
        // A country group opens the foreign challenges of that country instead of expanding
        if (size > 0 && groupPosition < size) {
            val country = countries[groupPosition].isoCode
            VwcLogger.debug(tag, "Starting ForeignChallengersWith Country $country")
            val navController = Navigation.findNavController(v)
            val addCarNavDirection = ChallengeNavDirections.actionChallengeNavHomeToForeign(country)
            navController.navigate(addCarNavDirection)
            // Returning true consumes the click, so the list does not toggle the group itself. The
            // collapse keeps it closed.
            expandableListView.collapseGroup(groupPosition)
            return true
        }

        // Resize the container and the list depending on whether the group is expanded
        val params = listContainer.layoutParams as FrameLayout.LayoutParams
        val expandableListViewParams: ConstraintLayout.LayoutParams

        // This reads the state before the click is handled, because false is returned and the list
        // toggles the group afterwards. A group that is about to close shrinks both views to wrap
        // their content, and a group that is about to open makes them fill the parent.
        if (parent.isGroupExpanded(groupPosition)) {
            // Cleared because this group is about to close.
            selectedGroup = -1
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            listContainer.layoutParams = params
            expandableListViewParams = expandableListView.layoutParams as ConstraintLayout.LayoutParams
            expandableListViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            listContainer.layoutParams = params
            expandableListViewParams = expandableListView.layoutParams as ConstraintLayout.LayoutParams
            expandableListViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        expandableListView.layoutParams = expandableListViewParams
        v.scrollTo(0, 0)
        return false
    }

    /**
     * Returns true only when the country is not the one stored under "chosen_country" and at least
     * one of its challenges has isEnabledFlag false. A country with no challenges returns false,
     * so createAdapter drops it.
     */
    private fun hasIncompleteChallenges(country: Country): Boolean {
        val chosenCountry =
            PreferenceStore.Preferences.getStringWithDefault(
                "chosen_country",
                "-"
            )
        val challenges =
            ChallengeManager.instance.getChallengesForCountry(country)
        // The chosen country is never kept in the list
        if (StringUtils.equals(chosenCountry, country.isoCode, true
            )
        ) {
            return false
        }
        for (challenge in challenges) {
            if (!challenge.isEnabledFlag()) {
                return true
            }
        }
        return false
    }

    override fun refresh() {
    }

    /**
     * The challenge arguments are not used; every trip event only redraws the list.
     */
    override fun onTripPaused(challenge: Challenge) {
        refreshList()
    }

    override fun onTripResumed(challenge: Challenge) {
        refreshList()
    }

    override fun onTripStopped(challenge: Challenge) {
        refreshList()
    }

    override fun onTripSaved(challenge: Challenge) {
        refreshList()
    }

    override fun onTripsAdded(challenges: MutableList<out Challenge>) {
        refreshList()
    }

    override fun onTripsRemoved(challenges: MutableList<out Challenge>) {
        refreshList()
    }


    override fun onPause() {
        // Paired with addListener in onResume, so the fragment stays registered only between
        // onResume and onPause.
        ChallengeManager.instance.removeListener(this)
        super.onPause()
    }

    private lateinit var gpsDialogHandler: LocationPermissionDialog

    override fun onResume() {
        super.onResume()
        ChallengeManager.instance.addListener(this)
        MainMenuManager.MenuAction.SCORE.show()
        // gpsDialogHandler is assigned in onCreateView, which runs before onResume, so the
        // lateinit field is set by this point.
        gpsDialogHandler.checkAndShowGpsPopup()
    }

}
