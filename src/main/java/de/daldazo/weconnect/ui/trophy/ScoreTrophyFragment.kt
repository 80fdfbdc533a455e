/*
 * Hosts a three-page ViewPager under three tab views whose labels turn bold and primary-coloured
 * when selected. selectedTab is the shared state. It is set from the tab argument's ordinal at
 * start, by tab clicks through selectTab, and by swipes through the page-change listener, and
 * updateTabStyles reads it to restyle all three labels. onViewCreated must find every view before
 * bindTabs runs and set the pager adapter before selectTab moves to the starting page. While the
 * host is a ToolbarActivity, its action bar is expanded on resume and collapsed on pause.
 */
package de.daldazo.weconnect.ui.trophy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.navigation.NavArgsLazy as ArgsLazy
import app.core.HomeFragment
import app.core.LegacyFragmentPagerAdapter
import app.core.LevelDetailDialog
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreFragment
import app.core.ToolbarActivity
import app.core.TrophyViewModel
import de.daldazo.avacar.ui.challenges.gameprofile.TrophyFragment
import androidx.navigation.Navigation as ViewNavigation
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

internal class ScoreTrophyFragment : HomeFragment(), View.OnClickListener
{
    private val viewModel by ArgsLazy(TrophyViewModel::class, ArgumentsFactory(this))
    // Index 0 to 2 of the highlighted tab, matching pager positions.
    private var selectedTab = 0
    var viewPager : ViewPager? = null
    private lateinit var scoreIcon : ImageView
    private lateinit var trophyIcon : ImageView
    private lateinit var historyIcon : ImageView
    private lateinit var scoreLabel : TextView
    private lateinit var trophyWallLabel: TextView
    private lateinit var historyLabel: TextView

    private fun bindTabs() {
        scoreLabel.text = getString(R.string.score_button)
        // Capitals are used only when the build is neither beta nor supports background sync, so a
        // beta build shows mixed case.
        scoreLabel.isAllCaps = !AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync()

        trophyWallLabel.text = getString(R.string.trophy_wall)
        trophyWallLabel.isAllCaps = !AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync()

        historyLabel.text = getString(R.string.score_history)
        // Same condition as the two labels above, written with De Morgan's law.
        historyLabel.isAllCaps = !(AvaCarApp.isBetaBuild() || AvaCarApp.supportsBackgroundSync())

        scoreIcon.setImageResource(R.drawable.mychallenges_gameprofile_score)
        trophyIcon.setImageResource(R.drawable.mychallenges_gameprofile_trophy)
        historyIcon.setImageResource(R.drawable.mychallenges_gameprofile_history)

        // Styles the labels from the selectedTab value set just before bindTabs is called.
        updateTabStyles()
    }

    private fun updateTabStyles() {
        styleTab(scoreLabel, 0)
        styleTab(trophyWallLabel, 1)
        styleTab(historyLabel, 2)
    }

    private fun selectTab(index: Int) {
        // If the pager already shows index, nothing changes. For example, a starting tab of 0 on a
        // fresh pager at page 0 is left to the styling bindTabs already did.
        if (viewPager?.currentItem != index)
        {
            selectedTab = index
            // ViewPager also reports this change to onPageSelected, which stores the same index
            // and restyles again.
            viewPager?.setCurrentItem(index, true)
            updateTabStyles()
        }
    }

    private fun styleTab(view: TextView, index: Int) {

        if (index == selectedTab)
        {
            view.typeface = AvaCarApp.textBold
            view.setTextColor(resources.getColor(R.color.primaryColor))
        }
        else
        {
            view.typeface = AvaCarApp.textRegular
            view.setTextColor(resources.getColor(R.color.vwGreyDark))
        }
    }

    fun navigateUp() {
        ViewNavigation.findNavController(view!!).navigateUp()
    }

    override fun onClick(v: View) {
        // Clicks from any other view return without changing the tab.
        val index = when (v.id) {
            R.id.tab1 -> 0
            R.id.tab2 -> 1
            R.id.tab3 -> 2
            else -> return
        }

        selectTab(index)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_score_trophy, container, false)

    // Paired with onResume, so the bar stays expanded only while this fragment is resumed.
    override fun onPause() {
        super.onPause()
        (activity as? ToolbarActivity)?.collapseActionBar()
    }

    override fun onResume() {
        super.onResume()
        (activity as? ToolbarActivity)?.expandActionBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tab1 = view.findViewById<View>(ResourceIds.tab1)
        val tab2 = view.findViewById<View>(ResourceIds.tab2)
        val tab3 = view.findViewById<View>(ResourceIds.tab3)

        // All three tabs reuse the same child ids, so each icon and label is looked up inside its
        // own tab rather than from the root.
        scoreIcon = tab1.findViewById(ResourceIds.tabIcon)
        trophyIcon = tab2.findViewById(ResourceIds.tabIcon)
        historyIcon = tab3.findViewById(ResourceIds.tabIcon)

        scoreLabel = tab1.findViewById(R.id.tab_score_text)
        trophyWallLabel = tab2.findViewById(R.id.tab_score_text)
        historyLabel = tab3.findViewById(R.id.tab_score_text)

        tab1.setOnClickListener(this)
        tab2.setOnClickListener(this)
        tab3.setOnClickListener(this)

        view.findViewById<View>(ResourceIds.actionClose).setOnClickListener {
            navigateUp()
        }

        view.findViewById<View>(ResourceIds.back).setOnClickListener {
            navigateUp()
        }

        viewPager = view.findViewById(R.id.viewpager)
        // The child fragment manager makes this fragment the owner of the page fragments.
        viewPager?.adapter = TabPagerAdapter(childFragmentManager)
        // Keeps the tab styling in step when the user swipes instead of tapping a tab.
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectedTab = position
                updateTabStyles()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The enum ordinal is used directly as the pager position, so its order must match pages 0
        // to 2.
        val args: TrophyViewModel by ArgsLazy(TrophyViewModel::class, ArgumentsLazy(this))
        selectedTab = args.tab.ordinal
        bindTabs()
        // Moves the pager to the starting page after the labels are bound.
        selectTab(selectedTab)
    }

    inner class TabPagerAdapter(fm: FragmentManager) : LegacyFragmentPagerAdapter(fm) {
        /**
         * Positions follow the tab order. Any position outside 0 to 2 falls back to the
         * ScoreFragment page, though getCount keeps the pager at three pages.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> ScoreFragment.newInstance()
            1 -> TrophyFragment.newInstance()
            2 -> LevelDetailDialog.newInstance()
            else -> ScoreFragment.newInstance()
        }

        /**
         * Must equal the number of tab views wired up in onViewCreated.
         */
        override fun getCount() = 3
    }
}
