/*
 * Shows a dialog for one TripProValue that lets the user spend score points to unlock it.
 * newInstance puts the value in the fragment arguments and the two listeners in fields. onCreate
 * reads the value back and, when the listeners were lost, takes them from a parent
 * TrophyShowreelDialog. onCreateView fills the texts and wires the buttons. It picks either an
 * invest flow or an insufficient-points popup by comparing ScoreManager.totalScore with the
 * value's points once, when the view is built.
 */
package app.core

import de.daldazo.vwconnect.R.id as ResourceIds
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import de.daldazo.avacar.ui.trips.provalues.TripProValue
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

class ProValueInvestDialog : DialogFragment() {
    /**
     * Set in onCreate from the arguments, and onCreateView reads it without a check, so the
     * fragment has to be created through newInstance or given the same argument key.
     */
    private lateinit var proValue: TripProValue
    /**
     * The listener fields are set by newInstance but are not kept in the arguments. After the
     * system recreates the fragment they stay uninitialized unless onCreate finds a parent
     * showreel, so every use checks isInitialized first.
     */
    private lateinit var onInvestListener: OnInvestListener
    private lateinit var onCloseListener: OnCloseListener

    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page that the system recreates inside the showreel takes the showreel's listeners again.
        (parentFragment as? TrophyShowreelDialog)?.takeIf { !::onCloseListener.isInitialized }?.let {
            onCloseListener = it
            onInvestListener = it.onInvestListener
        }
        arguments?.getParcelable<TripProValue>(PROVALUE_DIALOG_PARAM)?.let { proValue = it }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.pro_value_dialog_button_vertical, null)

        // The window background is made transparent so that only the inflated layout's own
        // drawables show around the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        rootView?.findViewById<VWTypeFaceTextView>(ResourceIds.unlockPointsText)?.let {
            // Example: a value costing 100 points puts 100 into the placeholder of the unlock
            // text.
            it.text = String.format(getString(R.string.provalues_parameter_unlock_for_points), proValue.points)
        }
        rootView?.findViewById<VWTypeFaceTextView>(ResourceIds.parameterTitle)?.let {
            it.text = getString(proValue.titleRes)
        }
        // The description is the min/max/avg text, a blank line, the example heading, then the
        // value's own example text.
        val message = "${getText(proValue.minMaxAvgTextRes)} \n\n " +
                "${getText(R.string.provalues_example)} \n " +
                "${getText(proValue.exampleTextRes)}"

        rootView?.findViewById<VWTypeFaceTextView>(ResourceIds.parameterDescription)?.text = message

        // Close and cancel behave the same way. The close listener decides how the dialog is left
        // when one is set; otherwise the dialog dismisses itself.
        rootView?.findViewById<View>(ResourceIds.closeView)?.setOnClickListener {
            if (::onCloseListener.isInitialized) onCloseListener.onClose() else dismiss()
        }
        rootView?.findViewById<VWTypeFaceButton>(ResourceIds.cancelButton)?.setOnClickListener {
            if (::onCloseListener.isInitialized) onCloseListener.onClose() else dismiss()
        }
        val button = rootView?.findViewById<VWTypeFaceButton>(ResourceIds.investButton)

        // Example: with totalScore 120 and points 100 the invest button opens a confirmation,
        // while with 80 it gets the disabled drawable. The score is compared only here, so a
        // change while the dialog is open does not switch the branch.
        if (ScoreManager.totalScore >= proValue.points) {
            button?.setOnClickListener {
                // The confirmation is built on the activity rather than on this fragment. This
                // dialog is closed right after the confirmation is shown, before the user answers.
                DialogBuilder(requireActivity())
                        .setTitle(String.format(getString(R.string.provalues_popup_unlock_add_header), getString(proValue.titleRes)))
                        .setMessage(String.format(getString(R.string.provalues_popup_unlock_add_descr), proValue.points))
                        .setPositiveButton(R.string.accept) { dialog, _ ->
                            ScoreManager.addUnlinkedPoints(-proValue.points, proValue.name)
                            // Once the points have been booked as a negative amount, the value is
                            // added and switched on. Only then is the invest listener told, so it
                            // already sees the updated state.
                            TripDisplayHelper.addTripValue(proValue)
                            TripDisplayHelper.setTripValueEnabled(proValue, true)
                            if (::onInvestListener.isInitialized) onInvestListener.onInvest()
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                if (::onCloseListener.isInitialized) onCloseListener.onClose() else dismiss()
            }

        } else {
            // Without enough points the button keeps a click handler, but it only shows an
            // informational popup and no points are spent.
            button?.background = context?.getDrawable(R.drawable.vw_button_primary_disabled)
            button?.setOnClickListener {
                DialogBuilder(requireContext())
                        .setTitle(context?.getString(R.string.provalues_popup_title_unlock_parameter)!!)
                        .setMessage(R.string.provalues_unlock_popup_message_insufficient_points)
                        .setCancelable(true)
                        .setPositiveButton(R.string.OK) { dialog, _ ->
                            dialog.dismiss()
                        }.show()
            }
        }
        return rootView
    }

    companion object {

        private val TAG = ProValueInvestDialog.javaClass.simpleName

        private const val PROVALUE_DIALOG_PARAM = "PROVALUE_DIALOG_PARAM"

        /**
         * Arguments survive recreation by the system but the listener fields set here do not,
         * which is why onCreate falls back to a parent TrophyShowreelDialog.
         */
        fun newInstance(proValue: TripProValue, onCloseListener: OnCloseListener, onInvestListener: OnInvestListener): ProValueInvestDialog {
            val argument = Bundle()

            argument.putParcelable(PROVALUE_DIALOG_PARAM, proValue)
            val fragment = ProValueInvestDialog()
            fragment.arguments = argument
            fragment.onCloseListener = onCloseListener
            fragment.onInvestListener = onInvestListener

            return fragment
        }
    }

    interface OnCloseListener {
        fun onClose()
    }

    /**
     * Called only after the user accepts the confirmation and the score and trip value have been
     * updated.
     */
    interface OnInvestListener {
        fun onInvest()
    }
}
