/*
 * Shows how many trips the current vehicle made over the range from DateUtils.lastYearRange, and
 * how they split across five trip types. onViewCreated runs two database counts, puts the total
 * into the header and labels the two custom types. It then passes each type's count to
 * bindStatValue, which writes the number into an AutoTextFitView and binds a progress display with
 * fixed bonus colors.
 */
package de.daldazo.weconnect.ui.statistics

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.daldazo.avacar.model.car.Trip
import de.daldazo.avacar.model.car.Vehicle
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.statistics.views.AutoTextFitView
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import java.text.MessageFormat
import app.core.ActiveVehicleManager
import app.core.ChallengeProgressBinder
import app.core.DateUtils
import app.core.HomeFragment
import app.core.AccessibilityHelper
import app.core.UnitFormatter

class StatisticsTripTypeFragment : HomeFragment(R.layout.fragment_statistics_triptype) {

    private lateinit var car: Vehicle

    /**
     * A type with no entry in the map arrives as null and is shown as "0" and bound as 0. Both
     * colors are resolved through context!!, so this throws when the fragment has no context.
     */
    private fun bindStatValue(autoText: AutoTextFitView, value: Int?) {
        val textResId = ContextCompat.getColor(context!!, R.color.vwChallenge_category_bonus_dark)
        val barColor = ContextCompat.getColor(context!!, R.color.vwChallenge_category_bonus)

        val effectiveValue = if (value == null) {
            autoText.setText("0")
            0
        } else {
            autoText.setText(UnitFormatter.formatInteger(value))
            value
        }

        ChallengeProgressBinder.bindProgress(
            autoText,
            effectiveValue,
            textResId,
            barColor
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onViewCreated(
        rootView: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(rootView, savedInstanceState)

        val headerView = rootView.findViewById<View>(R.id.layout_header_challenges)
        car = ActiveVehicleManager.ensureCurrentVehicle()

        val pair = DateUtils.lastYearRange()

        // Both counts use the same range and run synchronously. Null bounds throw through !!. The
        // header title joins the HTML-converted subtitle and this total with no separator.
        // MessageFormat groups digits by locale, so 1234 becomes "1,234" in an English locale.
        val numberTrips = AvaCarDatabase.getInstance().assetDao.countTrips(car, pair.first!!, pair.second!!)
        val triptypeCounts = AvaCarDatabase.getInstance().assetDao.countTripsByType(car, pair.first!!, pair.second!!)

        (headerView.findViewById<View>(R.id.titleText) as TextView).text =
            MessageFormat.format(
                "{0}{1}",
                AccessibilityHelper.fromHtml(getString(R.string.no_of_trips_subtitle)),
                numberTrips
            )
        (headerView.findViewById<View>(R.id.description) as TextView).text =
            getString(R.string.trip_type)
        (headerView.findViewById<View>(R.id.headerIcon) as ImageView).setImageResource(R.drawable.statistics_business)

        val business = rootView.findViewById<AutoTextFitView>(R.id.view_stat1)
        val personal = rootView.findViewById<AutoTextFitView>(R.id.view_stat2)
        val vacation = rootView.findViewById<AutoTextFitView>(R.id.view_stat3)

        val tripTypeOne = rootView.findViewById<AutoTextFitView>(R.id.view_stat4)
        val tripTypeTwo = rootView.findViewById<AutoTextFitView>(R.id.view_stat5)

        val tripTypeOneText = rootView.findViewById<VWTypeFaceTextView>(R.id.tripTypeCustomOneTextView)
        val tripTypeTwoText: VWTypeFaceTextView = rootView.findViewById(R.id.tripTypeCustomTwoTextView)

        val context = this.context
        // Without a context the two custom labels keep their layout text, while the counts below
        // are still bound.
        if(context != null) {
            tripTypeOneText.text = Trip.TripType.CUSTOM_ONE.getLabel(context)
            tripTypeTwoText.text = Trip.TripType.CUSTOM_TWO.getLabel(context)
        }

        // The view held in vacation shows the TRIP_TO_WORK count. Each lookup yields null for a
        // type missing from the map.
        bindStatValue(business, triptypeCounts[Trip.TripType.BUSINESS])
        bindStatValue(personal, triptypeCounts[Trip.TripType.PRIVATE])
        bindStatValue(vacation, triptypeCounts[Trip.TripType.TRIP_TO_WORK])

        bindStatValue(tripTypeOne, triptypeCounts[Trip.TripType.CUSTOM_ONE])
        bindStatValue(tripTypeTwo, triptypeCounts[Trip.TripType.CUSTOM_TWO])

    }

}
