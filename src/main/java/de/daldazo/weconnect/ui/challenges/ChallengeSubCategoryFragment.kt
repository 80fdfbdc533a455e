/*
 * Hosts a bottom sheet holding the SubCategoryFragment list over a map from MapFragmentManager,
 * and keeps the map's height and visible challenges in step with the sheet. onCreateView loads the
 * parent challenge from the "challengeId" argument, registers the map under fragmentTag, wires the
 * sheet callback and a one-shot layout listener, then calls setupChallenges, which hands the same
 * list to the child list and the map. Sliding resizes the map through SheetOffsetCalculator;
 * expanding shows only the selected challenge or the first list entry, and collapsing shows the
 * whole list again. The list calls back through SubCategoryListener, which sets selectedChallenge.
 */
package de.daldazo.weconnect.ui.challenges

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.core.BaseActivity
import app.core.Challenge
import app.core.ChallengeRepository
import app.core.ChallengeSimpleDialog
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.MapFragmentManager
import app.core.SheetOffsetCalculator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.daldazo.avacar.ui.challenges.subcat.ChallengeSubCategoryActivity
import de.daldazo.avacar.ui.challenges.subcat.SubCategoryFragment
import de.daldazo.avacar.ui.challenges.subcat.SubCategoryMapFragment
import de.daldazo.vwconnect.R

/**
 * Fragment for challenge sub category.
 */
class ChallengeSubCategoryFragment : HomeFragment(), SubCategoryFragment.SubCategoryListener {

    /**
     * Parent challenge, set only when the arguments carry a challengeId other than -1; while it is
     * null, setupChallenges falls back to a fixed set of ids.
     */
    private var challenge: app.core.Challenge? = null
    private var challenges: List<Challenge>? = null

    /**
     * Returns currently selected challenge.
     */
    var selectedChallenge: Challenge? = null
        private set
    /**
     * This and bottomSheetBehavior are assigned in onCreateView; setupChallenges, the sheet
     * callback and PeekHeightLayoutListener dereference them with !!, so those must run after that
     * point.
     */
    private var subCategoryFragment: SubCategoryFragment? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Key under which MapFragmentManager registers and later returns this fragment's
     * SubCategoryMapFragment.
     */
    private val fragmentTag: String = ChallengeSubCategoryFragment::class.java.simpleName
    /**
     * Last sheet state that changed the map; it starts as STATE_DRAGGING so the first expanded or
     * collapsed event is not filtered out by the equality check in onStateChanged.
     */
    private var lastState = BottomSheetBehavior.STATE_DRAGGING


    companion object {
        /**
         * Log tag taken from ChallengeSubCategoryActivity's class name, not from this fragment.
         */
        private val activityTag = ChallengeSubCategoryActivity::class.java.simpleName
    }

    /**
     * Fills challenges from the parent's sub-challenges, or from fixed ids when there is no
     * parent, then gives that same list to the list fragment and as pending challenges to the map.
     */
    private fun setupChallenges() {

        challenge?.let {
            challenges = ChallengeRepository.instance.getSubChallenges(it.id)
            VwcLogger.debug(activityTag, "SetupChallenges mit ${it.id}")
        }
                ?: run {
                    challenges = mutableListOf();
                    (challenges as MutableList<Challenge>).apply {
                        VwcLogger.debug(activityTag, "SetupChallenges ohne Id. Wo ist die denn?")
                        // Each lookup is asserted non-null, so every listed id has to exist in
                        // ChallengeRepository.
                        add(ChallengeRepository.instance.getChallengeById(43)!!)
                        add(ChallengeRepository.instance.getChallengeById(53)!!)
                        add(ChallengeRepository.instance.getChallengeById(54)!!)
                        add(ChallengeRepository.instance.getChallengeById(68)!!)
                        add(ChallengeRepository.instance.getChallengeById(69)!!)
                        add(ChallengeRepository.instance.getChallengeById(70)!!)
                        add(ChallengeRepository.instance.getChallengeById(71)!!)
                        add(ChallengeRepository.instance.getChallengeById(72)!!)
                        add(ChallengeRepository.instance.getChallengeById(73)!!)
                        add(ChallengeRepository.instance.getChallengeById(74)!!)
                        add(ChallengeRepository.instance.getChallengeById(75)!!)
                    }
                }

        subCategoryFragment!!.setChallenges(challenges)
        subCategoryFragment!!.setListener(this)
        val mapFragment = MapFragmentManager.getMapFragment(fragmentTag) as SubCategoryMapFragment
        mapFragment.setPendingChallenges(challenges)
    }

    /**
     * Runs on the first global layout of layout_container and sizes the map once to the sheet's
     * peekHeight.
     */
    class PeekHeightLayoutListener(
            private val rootView: View,
            private val fragment: ChallengeSubCategoryFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregisters itself first, so later layout passes do not resize the map again.
            rootView.findViewById<View>(R.id.layout_container)
                    .viewTreeObserver.removeGlobalOnLayoutListener(this)

            val mapFragment = MapFragmentManager.getMapFragment(fragment.fragmentTag) as SubCategoryMapFragment
            val behavior = fragment.bottomSheetBehavior!!
            mapFragment.adjustMapHeight(behavior.peekHeight)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_challenge_subcategory_main, null)
        // -1 marks a missing id; then no parent is loaded and the title is left unchanged, though
        // the id is still passed to loadChallenge.
        val challengeId = arguments!!.getLong("challengeId", -1L)
        if (challengeId != -1L) {
            challenge = ChallengeRepository.instance.getChallengeById(challengeId)
            (activity as BaseActivity).setTitle(challenge!!.resolveName())
        }

        // Registers the map fragment under fragmentTag; every later getMapFragment lookup in this
        // class uses that key and casts the result to SubCategoryMapFragment.
        MapFragmentManager.setActiveMapFragmentById(fragmentTag, childFragmentManager,
                R.id.fragment_subcategory_map
        )

        subCategoryFragment = childFragmentManager
                .findFragmentById(R.id.fragment_challenge_subcategory) as SubCategoryFragment?
        subCategoryFragment!!.loadChallenge(challengeId)

        bottomSheetBehavior = BottomSheetBehavior.from(
                view.findViewById<View>(R.id.bottomSheetChallengeSubCategory)
        )
        bottomSheetBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Turns the slide offset into the value passed to adjustMapHeight, so the map
                // follows the sheet while it moves.
                val out = SheetOffsetCalculator.calculateOffset(slideOffset, bottomSheet, bottomSheetBehavior!!)
                val mapFragment = MapFragmentManager.getMapFragment(fragmentTag) as SubCategoryMapFragment
                mapFragment.adjustMapHeight(out)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

                // The pager is refreshed on every state event, repeated ones included, because
                // this runs before the duplicate check.
                subCategoryFragment!!.refreshPager()

                // A repeat of the last handled state leaves the map alone: for COLLAPSED,
                // DRAGGING, COLLAPSED, the else branch does not update lastState, so the second
                // COLLAPSED returns here.
                if (newState == lastState) return

                when (newState) {

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        val mapList = mutableListOf<Challenge>()
                        lastState = newState

                        // Falls back to the first list entry when nothing has been selected yet.
                        val mapChallenge = selectedChallenge ?: challenges!![0]
                        mapList.add(mapChallenge)

                        val mapFragment = MapFragmentManager.getMapFragment(fragmentTag)
                                as SubCategoryMapFragment
                        mapFragment.showChallenges(mapList)
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        val mapFragment = MapFragmentManager.getMapFragment(fragmentTag)
                                as SubCategoryMapFragment
                        // Collapsing puts the full list back on the map.
                        mapFragment.showChallenges(challenges)
                        lastState = newState
                    }

                    else -> {
                        // Andere States ändern die Karte nicht.
                    }
                }
            }
        })

        // Add layout listener. Listener hängt sich nach getaner Arbeit selbst aus.
        val listener = PeekHeightLayoutListener(view, this)
        val rootView = view.findViewById<View>(R.id.layout_container)
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        // Runs last, after the map registration and the subCategoryFragment lookup it depends on.
        setupChallenges()

        return view
    }

    /**
     * Shows dialog for challenge
     */
    override fun showChallengeDialog(challenge: Challenge) {
        // Stored so that a later expand of the sheet focuses the map on this challenge.
        selectedChallenge = challenge
        val dialog = ChallengeSimpleDialog.newInstance(
                challenge.id,
                2
        )

        dialog.show(childFragmentManager, "")
    }

    /**
     * Highlights the currently selected challenge
     */
    override fun highlightChallenge(challenge: Challenge) {
        // Stores the selection for the expanded-state map and shows only this challenge on the map
        // right away.
        selectedChallenge = challenge
        val list = mutableListOf<Challenge>()
        list.add(challenge)
        val mapFragment = MapFragmentManager.getMapFragment(fragmentTag)
                as SubCategoryMapFragment
        mapFragment.showChallenges(list)
    }

}
