/*
 * Shows the still-locked challenges of one foreign country, chosen by the "countrycode" argument,
 * and offers to unlock them all for score. onViewCreated reads the argument and calls
 * setupCountry, which fills the flag, texts and unlock button and then calls setupChallenges to
 * filter the repository's challenges into the child ForeignChallengesFragment. The fragment
 * registers with ChallengeRepository as a TripEventListener, and each trip callback reruns that
 * filtering and refreshes the child pager. The unlock-all button opens a dialog whose content
 * depends on whether the device's last known location is in this country and on the current score.
 */
package de.daldazo.weconnect.ui.services

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.navigation.Navigation
import app.core.Challenge
import app.core.ChallengeRepository
import app.core.CountryTracker
import app.core.DialogBuilder
import app.core.HomeFragment
import app.core.LocationHelper
import app.core.NetworkUtils
import app.core.AccessibilityHelper
import app.core.ScoreManager
import app.core.TripEventListener
import app.core.VwcLog
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.challenges.ForeignChallengesFragment
import de.daldazo.avacar.ui.language.Country
import de.daldazo.avacar.ui.views.FlagView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import java.util.Locale

/**
 * Must stay registered with ChallengeRepository only while its view exists, because every callback
 * reaches requireView and the child fragment.
 */
class ForeignChallengesMainFragment : HomeFragment(), TripEventListener {
    private val tag = ForeignChallengesMainFragment::class.java.simpleName
    /**
     * Bundle key under which the caller passes the ISO country code.
     */
    private val countryCodeArgKey = "countrycode"

    /**
     * Overwritten in setupCountry; the click listener keeps the value it had when it was created.
     */
    private var countryEnabled = true

    private var countryCode: String? = null
    /**
     * Assigned in setupCountry, which runs before setupChallenges and before any unlock dialog can
     * read it.
     */
    private lateinit var country: Country
    /**
     * Null until setupChallenges runs; afterwards it holds only locked, undismissed challenges,
     * which the unlock-all sum reads.
     */
    private var challenges: MutableList<Challenge>? = null
    private var challengesFragment: ForeignChallengesFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_foreign_challenges, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        ChallengeRepository.removeListener(this)
    }

    override fun onDestroyView() {
        // The listener is dropped before the view goes away, so a late trip event cannot rebuild a
        // view that no longer exists.
        ChallengeRepository.removeListener(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null if the argument is missing; setupCountry later dereferences it with !!.
        countryCode = arguments?.getString(countryCodeArgKey)

        if (Feature.REDESIGN.checkConditions()) {
            requireView().findViewById<ConstraintLayout>(R.id.info_content).clipToOutline = true
        }

        setupCountry()

        // This is paired with removeListener in onDestroyView. Every trip event rebuilds the list
        // through redrawChallenges.
        ChallengeRepository.registerListener(this)
    }

    private fun setupCountry() {
        country = Country.fromIsoCode(countryCode)
        VwcLog.warn(tag, "C-Code: $countryCode Country: ${country.isoCode}")
        val countryName = Country.getLocalizedName(country, activity)
        //check if country enabled
        val countryByLocation = NetworkUtils.getCountryCode(LocationHelper.getLastKnownLocation(activity))
        // Matching ignores case, so "de" from location equals "DE". If the location yields no
        // code, the country counts as disabled unless countryCode is also null.
        countryEnabled = countryByLocation.equals(countryCode, true)
        if (!countryEnabled) {
            // When the user is not in the country, it is taken out of the visited countries.
            CountryTracker.removeVisitedCountry(country)
        }
        val flagView = requireView().findViewById<FlagView>(R.id.flag)
        flagView.setCountryCode(countryCode)

        val unlockAllButton =
            requireView().findViewById<VWTypeFaceButton>(R.id.unlock_all_challenges_button)
        unlockAllButton.isEnabled = countryEnabled
        // The listener sits on the surrounding layout, not the disabled button, so a tap still
        // reaches the wrong-country dialog.
        requireView().findViewById<View>(R.id.unlock_all_challenges_layout)
            .setOnClickListener(createUnlockAllListener(activity!!, countryEnabled))

        val welcome = getString(R.string.challenge_category_detail_foreign_welcome)
        val welcomeText = String.format(welcome, countryName)
        requireView().findViewById<VWTypeFaceTextView>(R.id.welcome).text = welcomeText

        val description = getString(R.string.challenge_category_detail_foreign_description)
        // The title is taken in the country's own language, not the app language.
        val title = AccessibilityHelper.getTranslation(
            R.string.challenge_category_foreign_title,
            activity!!,
            country.languageFromCode
        )

        // Builds HTML with the title and the country name in italics; flag 0 is HtmlCompat's
        // legacy parsing mode.
        val descriptionHtml =
            "<i>" + title + "</i> " + String.format(description, "<i>$countryName</i>")
        requireView().findViewById<VWTypeFaceTextView>(R.id.description).text =
            HtmlCompat.fromHtml(descriptionHtml, 0)

        // Throws if the child fragment is missing or of another type; setupChallenges relies on it
        // being set.
        challengesFragment =
            childFragmentManager.findFragmentById(R.id.fragment_challenge_subcategory) as ForeignChallengesFragment

        setupChallenges()

        // Builds a drawable name, for example "DE" gives "mychallenges_country_de".
        val countryFlagName = countryCode!!.lowercase(Locale.getDefault())
        val flagResId = getCountryFlagResId(countryFlagName)

        // getIdentifier returns 0 when no such drawable exists, and the image then keeps its
        // layout default.
        if (flagResId > 0) {
            val countryImage = requireView().findViewById<ImageView>(R.id.country_image)
            countryImage.setImageResource(flagResId)
        }
    }

    /**
     * Colours each value together with the text after it that is as long as a space plus the score
     * word. Indexes are found in the plain text and reused on the builder, which holds the same
     * characters.
     */
    private fun buildScoreMessage(message: String, vararg values: Any): SpannableStringBuilder {
        val color = resources.getColor(R.color.primaryColor)
        val spanned = HtmlCompat.fromHtml(message, 0)
        val totalString = spanned.toString()
        // Only the length of the uppercase score word is used, to size each coloured range.
        val scoreString = getString(R.string.score).uppercase(Locale.getDefault())
        val builder = SpannableStringBuilder(spanned)
        var fromIndex = 0
        for (value in values) {
            val searchTerm = value.toString()
            // Each value is matched at its first occurrence after the previous match, so values
            // are passed in the order they appear in the plain text.
            val searchIndex = totalString.indexOf(searchTerm, fromIndex)
            fromIndex = searchIndex + searchTerm.length
            // Example: value "12" found at 20 with a 5-letter score word gives an end of 20+2+1+5
            // = 28, cut back to the text length if it runs past the end.
            val searchEndIndex = searchIndex + searchTerm.length + 1 + scoreString.length
            builder.setSpan(
                ForegroundColorSpan(color),
                searchIndex,
                if (searchEndIndex >= totalString.length) totalString.length else searchEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    private fun setupChallenges() {

        VwcLog.warn(tag, "  --- SETUP CHALLENGES FOR " + country.isoCode?.uppercase(Locale.getDefault()) + " ---")
        // Copies into a mutable list so filtering does not touch the repository's list.
        challenges = ChallengeRepository.getChallengesForCountry(country).toMutableList()
        val toBeRemoved = ArrayList<Challenge>()
        for (c in challenges!!) {
            VwcLog.warn(
                tag,
                "Country (" + country.isoCode + ")-specific Challenge " + c.nameKey +
                        ",UL:" + !c.isLocked + ",ULM:" + c.isDismissed + ")"
            )
            // Keeps only challenges that are still locked and not dismissed.
            if (c.isDismissed || !c.isLocked) {
                toBeRemoved.add(c)
            }
        }
        // Removal is done after the loop, as removing while iterating the same list would throw.
        challenges!!.removeAll(toBeRemoved)

        // With nothing left to unlock the screen navigates up, but the empty list is still handed
        // to the child fragment below.
        if (challenges!!.isEmpty()) {
            VwcLog.warn(tag, "This country has no more locked Challenges!")
            navigateBack(requireView())
        }
        challengesFragment!!.setChallenges(challenges)
        challengesFragment!!.setCountry(country)
    }

    private fun getCountryFlagResId(name: String): Int {
        return AvaCarApp.getInstance().getResources()
            .getIdentifier(
                "mychallenges_country_$name",
                "drawable",
                AvaCarApp.getInstance().getPackageName()
            )
    }

    /**
     * Rebuilds the filtered list and then makes the child pager show it.
     */
    fun redrawChallenges() {
        VwcLog.warn(tag, "Trigger Redraw!")
        setupChallenges()
        challengesFragment!!.refreshPager()
    }

    /**
     * Captures the context and the enabled flag as they are at creation.
     */
    fun createUnlockAllListener(context: Context, countryEnabled: Boolean): View.OnClickListener {
        return View.OnClickListener { view: View ->
            onUnlockAllClicked(
                countryEnabled,
                this,
                context,
                view
            )
        }
    }

    /**
     * Each trip callback ignores its arguments and rebuilds the whole list.
     */
    override fun onTripsAdded(challenges: List<Challenge>) {
        redrawChallenges()
    }

    override fun onTripsRemoved(removedChallenges: MutableList<Challenge>?) {
        redrawChallenges()
    }

    override fun onTripPaused(challenge: Challenge) {
        redrawChallenges()
    }

    override fun onTripResumed(challenge: Challenge) {
        redrawChallenges()
    }

    override fun onTripStopped(challenge: Challenge) {
        redrawChallenges()
    }

    override fun onTripSaved(challenge: Challenge) {
        redrawChallenges()
    }

    fun navigateBack(v: View) {
        Navigation.findNavController(v).navigateUp()
    }

    companion object {
        /**
         * Static helper; the fragment is passed in explicitly to reach its challenges, strings and
         * view.
         */
        private fun onUnlockAllClicked(
            countryEnabled: Boolean,
            instance: ForeignChallengesMainFragment,
            context: Context,
            view: View
        ) {
            if (countryEnabled) {
                //get number of trips
                var total = 0
                // Sums the trips of the locked challenges only, since challenges was already
                // filtered.
                for (c in instance.challenges!!) {
                    total += c.tripCount
                }

                val tripsAvailable = total
                // Integer division: 23 trips need 4 points, and fewer than 5 trips need 0, which
                // any score covers.
                val neededScore = tripsAvailable / 5
                val scoreManager = ScoreManager
                val currentScore = scoreManager.totalScore
                val builder = DialogBuilder(context)
                builder.setTitle(R.string.challenge_unlock_popup_title_unlock_all)
                if (currentScore >= neededScore) {
                    val numberOfChallengesString = neededScore.toString()
                    var neededPoints = String.format(
                        instance.getString(R.string.challenge_unlock_popup_message_unlock_all),
                        numberOfChallengesString
                    )
                    // Score left after unlocking, for example 10 − 4 = 6.
                    val restScore = currentScore - neededScore
                    val currentLevel = scoreManager.currentLevel
                    // The level is worked out from the remaining score so the dialog can warn
                    // about a level change.
                    val nextLevel = scoreManager.getLevel(restScore)
                    neededPoints += "<br><br>" + String.format(
                        instance.getString(R.string.challenge_unlock_popup_message_score_current),
                        currentScore.toString()
                    )
                    neededPoints += "<br>" + String.format(
                        instance.getString(R.string.challenge_unlock_popup_message_score_new),
                        restScore.toString()
                    )
                    // The status-change paragraph appears only when spending the points moves the
                    // user to another level.
                    if (currentLevel != nextLevel) {
                        neededPoints += "<br><br>" + String.format(
                            instance.getString(R.string.challenge_unlock_popup_message_unlock_by_status_change),
                            instance.getString(currentLevel.stringResource),
                            instance.getString(nextLevel.stringResource)
                        )
                    }
                    // The needed, current and remaining scores are passed as values, in text
                    // order, so that each is coloured in the dialog text.
                    builder.setMessage(
                        instance.buildScoreMessage(
                            neededPoints,
                            neededScore.toString(),
                            currentScore.toString(),
                            restScore.toString()
                        )
                    )
                    // Unlocking happens only on the positive button; cancel just closes the
                    // dialog.
                    builder.setPositiveButton(R.string.challenge_button_unlock) { dialog: DialogInterface?, i: Int -> onUnlockAllConfirmed(instance, dialog, i) }
                    builder.setNegativeButton(R.string.cancel, null)
                } else {
                    builder.setTitle(R.string.challenge_unlock_popup_title_unlock_all)
                    builder.setMessage(R.string.challenge_unlock_popup_message_insufficient_points_all)
                    builder.setPositiveButton(R.string.OK, null)
                }
                builder.show()
            } else {
                // Not cancelable, so the user must press OK, which leaves the screen.
                DialogBuilder(context)
                    .setTitle(R.string.challenge_unlock_popup_title_unlock_all)
                    .setMessage(R.string.challenge_unlock_popup_message_wrong_country)
                    .setCancelable(false)
                    .setPositiveButton(R.string.OK) { dialog: DialogInterface?, i: Int ->
                        onWrongCountryConfirmed(instance, dialog, i)
                    }
                    .show()
            }
        }

        private fun onWrongCountryConfirmed(
            instance: ForeignChallengesMainFragment, dialog: DialogInterface?,
            i: Int
        ) {
            // Navigates up from the fragment's view.
            instance.navigateBack(instance.requireView())
        }

        private fun onUnlockAllConfirmed(
            instance: ForeignChallengesMainFragment, dialog: DialogInterface?,
            i: Int
        ) {
            // Unlocks every challenge of the country stored in the fragment.
            ChallengeRepository.unlockChallengesForCountry(instance.country)
        }
    }
}
