/*
 * Shows how many challenges the active vehicle has completed in total. Six count views rank the
 * main challenge categories by their completed challenges. The fragment instance is retained, so
 * onViewCreated refills the view list for each new view hierarchy. It sets the current vehicle and
 * then calls populateChallengeViews, which needs both.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.ActiveVehicleManager
import app.core.ChallengeCategory
import app.core.ChallengeProgressBinder
import app.core.ChallengeRepository
import app.core.HomeFragment
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.ui.statistics.views.ChallengeCntView
import de.daldazo.vwconnect.R
import java.text.MessageFormat
import java.util.HashMap
import java.util.LinkedList

class StatisticsChallengesFragment : HomeFragment(R.layout.fragment_statistics_challenges) {
    private lateinit var currentVehicle: Vehicle
    /**
     * Holds the six views in display order, so position in this list equals rank after sorting.
     */
    private val challengeViews = ArrayList<ChallengeCntView>()

    /**
     * The main categories must not outnumber the six views, because each sorted entry takes the
     * view at its rank. If there are fewer categories, the remaining views are left untouched.
     */
    private fun populateChallengeViews() {
        val categoryCnt = HashMap<ChallengeCategory, Int>()
        for (category in ChallengeCategory.getMainCategories()) {
            categoryCnt[category] = ChallengeRepository
                    .getCompletedChallengesForVehicleAndCategory(currentVehicle, category).size
        }
        val counts: MutableList<Map.Entry<ChallengeCategory, Int>> = LinkedList(categoryCnt.entries)
        // The comparator sorts in descending order, so counts of A=3, B=7 and C=0 give B, A, C.
        // The sort is stable, so tied categories keep the HashMap's unspecified iteration order.
        java.util.Collections.sort(counts) { lhs: Map.Entry<ChallengeCategory, Int>, rhs: Map.Entry<ChallengeCategory, Int> -> rhs.value.compareTo(lhs.value) }
        var i = 0
        for ((key, value) in counts) {
            val challengeCategory = key
            val cnt = value
            val view = challengeViews[i]
            view.setChallengeCategory(challengeCategory)
            // The count is reset before bindProgress receives the real count along with the
            // category's dark and normal colours.
            view.setCount(0)
            // Only ranks 0 and 1, the two top-challenge views, keep the normal text size.
            if (i > 1) {
                view.setSmallText(true)
            }
            ChallengeProgressBinder.bindProgress(view, cnt, resources.getColor(challengeCategory.darkColorRes),
                    resources.getColor(challengeCategory.colorRes))
            i++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields such as challengeViews survive configuration changes while the views are
        // recreated.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val headerView = view.findViewById<View>(R.id.layout_header_challenges)
        // This must come before populateChallengeViews, which reads currentVehicle.
        currentVehicle = ActiveVehicleManager.ensureCurrentVehicle()
        val titleText = headerView.findViewById<View>(R.id.titleText) as TextView
        val count = ChallengeRepository.getCompletedChallengesForVehicle(currentVehicle).size
        // MessageFormat applies locale number formatting, so a count of 1234 shows as "…: 1,234"
        // in an English locale.
        titleText.text = MessageFormat.format("{0}: {1}", getString(R.string.title_section_MeineChallenges), count)
        val textView = headerView.findViewById<TextView>(R.id.description)
        textView.setText(R.string.succeeded_challenges)
        val icon = headerView.findViewById<ImageView>(R.id.headerIcon)
        icon.setImageResource(R.drawable.statistics_challenges)
        val challenge1 = view.findViewById<ChallengeCntView>(R.id.view_topChallenge1)
        val challenge2 = view.findViewById<ChallengeCntView>(R.id.view_topChallenge2)
        val challenge3 = view.findViewById<ChallengeCntView>(R.id.view_challenge3)
        val challenge4 = view.findViewById<ChallengeCntView>(R.id.view_challenge4)
        val challenge5 = view.findViewById<ChallengeCntView>(R.id.view_challenge5)
        val challenge6 = view.findViewById<ChallengeCntView>(R.id.view_challenge6)
        // The retained instance outlives its views, so only the current ones are kept
        challengeViews.clear()
        challengeViews.add(challenge1)
        challengeViews.add(challenge2)
        challengeViews.add(challenge3)
        challengeViews.add(challenge4)
        challengeViews.add(challenge5)
        challengeViews.add(challenge6)
        // Later calls override earlier ones, so the net result is challenge1 top true and bottom
        // false, challenge2 bottom false, and challenge6 bottom true.
        challenge1.setBottom(false)
        challenge1.setTop(false)
        challenge2.setBottom(false)
        challenge2.setBottom(false)
        challenge6.setBottom(true)
        challenge1.setTop(true)
        populateChallengeViews()
    }
}
