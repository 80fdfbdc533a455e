/*
 * Lists every ChallengeRecord stored through the database's messageDao as an insurance history
 * entry. setupList reads all records once in onCreate and hands them to an inner ArrayAdapter. For
 * each row, getView fills in the product name and date range. It also builds an HTML details text
 * from buildDetails, which an icon expands and collapses. setupToolbar installs the toolbar as the
 * action bar with up navigation, and start launches the screen.
 */
package de.daldazo.avacar.ui.protection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import app.core.ChallengeRecord
import de.daldazo.avacar.persistence.AvaCarDatabase
import de.daldazo.avacar.ui.BaseHomeActivity
import de.daldazo.vwconnect.R

/**
 * Activity that shows the history of bought insurances.
 */
class InsuranceHistoryActivity : BaseHomeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_history)
        setupList()
        setupToolbar()
    }

    private fun setupList() {
        val database = AvaCarDatabase.getInstance()
        // Loaded once when the activity is created; nothing shown here reloads the list later.
        val insurances = database.messageDao.all
        val listView = findViewById<ListView>(R.id.insurance_list_view)
        listView.adapter = InsuranceAdapter(this, insurances)
    }

    /**
     * Gives the marker [%y] for true and [%n] for false. getView puts these markers in place of
     * the [ph] and [tp] tokens.
     */
    private fun formatFlag(bool: Boolean): String {
        return if (bool) "[%y]" else "[%n]"
    }

    /**
     * Builds a multi-line template with <b> tags and [ph]/[tp] tokens. The product shows the
     * localized driverType name, or productId if driverType is null.
     */
    private fun buildDetails(insurance: ChallengeRecord): String {
        val details = StringBuilder()
        details.append(
            """
            <b>${getString(R.string.insurance_insured_person)}</b>
            ${insurance.additionalInfo.policyHolder.firstName} ${insurance.additionalInfo.policyHolder.lastName}

            <b>${getString(R.string.insurance_to_insured_person_driver)}</b>
            [ph] ${getString(R.string.insurance_insured_person)}
            [tp] ${getString(R.string.insurance_third_person)}

            <b>${getString(R.string.insurance_product_details)}</b>
            ${getString(R.string.insurance_product)}: ${insurance.driverType?.getLocalizedName(
                baseContext
            ) ?: insurance.productId}
            ${getString(R.string.insurance_package_title)}: ${insurance.additionalInfo.pkg}

            <b>${getString(R.string.insurance_time_period)}</b>
            ${getString(R.string.insurance_begin)}: ${insurance.formattedStart}
            ${getString(R.string.insurance_end_of_time_period)}: ${insurance.formattedEnd}
            """
        )
        // trimIndent removes the shared indentation of the raw string and its blank first and last
        // lines; the trims then strip any leftover outer whitespace.
        val indented = details.toString().trimIndent()
        val trimmedStart = indented.trimStart()
        val trimmed = trimmedStart.trimEnd().toString()
        return trimmed
    }

    private inner class InsuranceAdapter internal constructor(
        context: Context, insurances: List<ChallengeRecord>,
        private val layoutId: Int = R.layout.view_insurance_list_item
    ) : ArrayAdapter<ChallengeRecord>(context, layoutId) {

        /**
         * The list is not passed to the ArrayAdapter constructor, so the base adapter's own
         * storage stays empty. getCount and getView must read from items instead.
         */
        private val items = insurances

        /**
         * Expand and collapse the container that contains longer description of the history item
         *
         * @param convertView The base view of the history item
         * @param view        The expand icon
         */
        private fun expandDetailsView(convertView: View, view: View) {
            // The icon is rotated 180 degrees while the container is visible and 0 degrees while
            // it is hidden, so each tap flips both.
            var degrees = 0f
            val expandableContainer = convertView.findViewById<View>(R.id.insurance_expandable_container)
            if (expandableContainer.visibility == View.VISIBLE) {
                expandableContainer.visibility = View.GONE
                view.rotation = degrees
            } else {
                expandableContainer.visibility = View.VISIBLE
                degrees = 180f
                view.rotation = degrees
            }
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // A recycled row is reused as is; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            }
            val insurance = items[position]
            val itemView = convertView!!
            itemView.findViewById<TextView>(R.id.layoutAdditionalTextView).text =
                (insurance.driverType?.getLocalizedName(this@InsuranceHistoryActivity.baseContext) ?: insurance.productId)
            itemView.findViewById<TextView>(R.id.layoutAdditionalDataDescription).text =
                ((insurance.formattedStart + " - " + insurance.formattedEnd))
            // Tokens are replaced before newlines turn into <br>, and then Html.fromHtml renders
            // the bold tags and line breaks.
            itemView.findViewById<TextView>(R.id.insurance_expandable_descr).text = Html.fromHtml(
                buildDetails(insurance)
                    .toString()
                    .replace(
                        "[ph]",
                        formatFlag(insurance.additionalInfo.policyHolder.isDriver),
                        false
                    ).replace(
                        "[tp]",
                        formatFlag(insurance.isAdditionalDrivers), false
                    ).replace("\n", "<br>"))
            // Recycled rows may still be expanded from another position, so every row starts
            // collapsed with the icon reset.
            itemView.findViewById<View>(R.id.insurance_expandable_container).visibility = View.GONE
            itemView.findViewById<View>(R.id.expandableIcon).rotation = 0f
            // The listener is set again on each bind so that it acts on this row's current view.
            itemView.findViewById<View>(R.id.expandableIcon).setOnClickListener {
                expandDetailsView(
                    itemView,
                    it
                )
            }
            return itemView
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<LinearLayout>(R.id.tool_bar_layout).findViewById<Toolbar>(R.id.tool_bar)
        setSupportActionBar(toolbar)
        // Right after setSupportActionBar the action bar is expected to exist; if it does not, the
        // !! throws.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
    }

    companion object {

        /**
         * Starts the history activity
         *
         * @param context Current application context
         */
        @JvmStatic
        fun start(context: Context) {
            // No extras are needed, because the activity loads its own data.
            val myIntent = Intent(context, InsuranceHistoryActivity::class.java)
            context.startActivity(myIntent)
        }
    }
}
