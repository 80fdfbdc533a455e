/*
 * Lists insurance records from AvaCarDatabase's messageDao in a ListView, newest insurance start
 * first. The inner adapter shows each row's product name and period in a header. It also fills a
 * collapsible details section from buildDetailsText, whose [ph] and [tp] placeholders and newlines
 * are replaced before Html.fromHtml parses it. Every bind starts the row collapsed, and tapping
 * the header toggles it. A tap on the additional-data box shows a disclaimer alert.
 */
package de.daldazo.weconnect.ui.protection

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.core.ChallengeRecord
import app.core.AlertHelper
import app.core.HomeFragment
import de.daldazo.vwconnect.R.id as ResourceIds
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.vwconnect.R
import java.util.Collections

class InsuranceHistoryFragment : HomeFragment(R.layout.fragment_insurance_history) {
    /**
     * Returns one of two literal markers that replace the [ph] and [tp] placeholders. Square
     * brackets are plain text to Html.fromHtml, so the markers pass through unchanged.
     */
    private fun yesNoMarker(condition: Boolean): String = if (condition) "[%y]" else "[%n]"

    /**
     * trimIndent removes the shared indentation, and the trims drop outer whitespace. The product
     * falls back to productId when driverType is null, and activity!! requires the fragment to be
     * attached.
     */
    private fun buildDetailsText(challenge: ChallengeRecord): String {
        return """
            <b>${getString(R.string.insurance_insured_person)}</b>
            ${challenge.additionalInfo.policyHolder.firstName} ${challenge.additionalInfo.policyHolder.lastName}

            <b>${getString(R.string.insurance_to_insured_person_driver)}</b>
            [ph] ${getString(R.string.insurance_insured_person)}
            [tp] ${getString(R.string.insurance_third_person)}

            <b>${getString(R.string.insurance_product_details)}</b>
            ${getString(R.string.insurance_product)}: ${challenge.driverType?.getLocalizedName(activity!!.getBaseContext()) ?: challenge.productId}
            ${getString(R.string.insurance_package_title)}: ${challenge.additionalInfo.pkg}

            <b>${getString(R.string.insurance_time_period)}</b>
            ${getString(R.string.insurance_begin)}: ${challenge.formattedStart}
            ${getString(R.string.insurance_end_of_time_period)}: ${challenge.formattedEnd}
            """.trimIndent()
            .trimStart()
            .trimEnd()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val db = AvaCarDatabase.getInstance()
        val insurances = db.messageDao.all
        // Compares o2 with o1, so the order is descending. For example, begins of 1000 and 2000
        // sort with 2000 first. Collections.sort works in place, so the DAO list must be mutable.
        Collections.sort(insurances) { o1: ChallengeRecord, o2: ChallengeRecord ->
            o2.additionalInfo.insuranceBeginMillis.compareTo(
                o1.additionalInfo.insuranceBeginMillis
            )
        }
        val listView = this.view?.findViewById<View>(ResourceIds.listView) as ListView
        // The adapter receives the sorted list itself, and context!! requires the fragment to be
        // attached.
        listView.adapter = InsuranceAdapter(context!!, insurances)
        (this.view?.findViewById<View>(ResourceIds.layoutAdditionalDataBox) as LinearLayout).setOnClickListener {
            AlertHelper.showErrorMessage(
                activity,
                R.string.disclaimer_vw_short_term_insurance,
                R.string.disclaimer
            )
        }
    }

    /**
     * getCount uses this adapter's own list because the ArrayAdapter base is built without items
     * and its internal list stays empty.
     */
    private inner class InsuranceAdapter(
        context: Context,
        private val insurances: List<ChallengeRecord>,
        private val layoutId: Int
    ) :
        ArrayAdapter<ChallengeRecord>(context, layoutId) {
        constructor(context: Context, list: List<ChallengeRecord>) : this(
            context,
            list,
            R.layout.view_insurance_list_item
        )

        override fun getCount(): Int {
            return insurances.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var convertView = convertView
            // A recycled row is reused, and a new row is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            }
            val challenge = insurances[position]
            val insuranceType =
                convertView?.findViewById<View>(R.id.layoutAdditionalTextView) as TextView
            insuranceType.text = challenge.driverType?.getLocalizedName(activity!!.getBaseContext()) ?: challenge.productId
            val policyTerm =
                convertView.findViewById<View>(R.id.layoutAdditionalDataDescription) as TextView
            policyTerm.text = "${challenge.formattedStart} - ${challenge.formattedEnd}"
            val expandable =
                convertView.findViewById<View>(R.id.insurance_expandable_descr) as TextView
            // The placeholders are replaced before newlines become <br>. For example, if the
            // policy holder is a driver, the [ph] line gets the first marker.
            expandable.text = Html.fromHtml(buildDetailsText(challenge)
                .replace("[ph]", yesNoMarker(challenge.additionalInfo.policyHolder.isDriver))
                .replace("[tp]", yesNoMarker(challenge.isAdditionalDrivers))
                .replace("\n", "<br>"))
            // A recycled row may have been expanded, so the container and the icon are reset to
            // collapsed on every bind.
            convertView.findViewById<View>(R.id.insurance_expandable_container).visibility = View.GONE
            convertView.findViewById<View>(R.id.expandableIcon).rotation = 0f
            // The listener captures this row's view, so the toggle finds the container and icon
            // within the same row.
            convertView.findViewById<View>(R.id.insurance_header_container)
                .setOnClickListener { v: View -> onClickExpandable(convertView!!, v) }
            // With 3 items, only position 2 hides its separator. INVISIBLE still keeps its space.
            if (position == count - 1) {
                convertView.findViewById<View>(R.id.row_separator).visibility =
                    View.INVISIBLE
            } else {
                convertView.findViewById<View>(R.id.row_separator).visibility =
                    View.VISIBLE
            }
            return convertView
        }

        private fun onClickExpandable(
            convertView: View,
            view: View?
        ) {
            val expandableIcon = convertView.findViewById<View>(R.id.expandableIcon)
            val expandableContainer = convertView.findViewById<View>(R.id.insurance_expandable_container)
            val iconRotation: Float
            // A visible container collapses with the icon at 0°. Otherwise it expands with the
            // icon turned to 180°.
            if (expandableContainer.visibility == View.VISIBLE) {
                expandableContainer.visibility = View.GONE
                iconRotation = 0f
            } else {
                expandableContainer.visibility = View.VISIBLE
                iconRotation = 180f
            }
            expandableIcon.rotation = iconRotation
        }
    }
}
