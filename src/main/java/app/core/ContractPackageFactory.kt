/*
 * Shows one CarCardData as a text card. createFragment puts the card into the arguments under
 * "contract", onCreate reads it back, and onCreateView builds a vertical layout with a single
 * TextView. accept can replace the card at any time, and show renders whenever both the view and a
 * card exist.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.daldazo.vwconnect.R

/**
 * Contract package card of the motor insurance on the protection screen: shows the concluded
 * contract that ContractWebHelper.createMotorInsurance records (begin, insurance type, monthly fee).
 */
class ContractPackageFactory {

    class MotorInsurancePackageFragment : Fragment(), ValueConsumer<CarCardData> {
        private var insurance: CarCardData? = null
        private var content: TextView? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The safe cast yields null when no card was passed, and show then leaves the text
            // empty.
            insurance = arguments?.getSerializable("contract") as CarCardData?
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val root = LinearLayout(inflater.context)
            root.orientation = LinearLayout.VERTICAL
            content = TextView(inflater.context)
            root.addView(content)
            // onCreate ran before this view existed, so the card read there is rendered only now.
            show()
            return root
        }

        /**
         * If this arrives before onCreateView, show returns early because content is still null,
         * and onCreateView renders the stored card later.
         */
        override fun accept(value: CarCardData) {
            insurance = value
            show()
        }

        private fun show() {
            val text = content ?: return
            val contract = insurance ?: return
            // A deadline of 0 or less gives an empty date, but the begin line keeps its label, so
            // it is not blank and stays. Example: deadline 0, subtitle null, title "A" gives two
            // lines: the label followed by a space, then "A". Null or blank subtitles and titles
            // are dropped.
            val begin = if (contract.deadline > 0) DateUtils.formatDateCompactMillis(contract.deadline) else ""
            text.text = listOf(text.context.getString(R.string.insurance_begin) + " " + begin, contract.subtitle, contract.title)
                .filter { !it.isNullOrBlank() }.joinToString("\n")
        }
    }

    companion object {
        fun createFragment(insurance: CarCardData?): MotorInsurancePackageFragment {
            val fragment = MotorInsurancePackageFragment()
            fragment.arguments = Bundle().apply { putSerializable("contract", insurance) }
            return fragment
        }
    }
}
