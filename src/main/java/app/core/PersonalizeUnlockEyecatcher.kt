/*
 * Shows an eyecatcher dialog with its own layout and one recolored button. A companion factory
 * packs all display settings into the fragment's arguments Bundle, and after the base class builds
 * the view, one button's text color is changed to blue200.
 */
package app.core

import android.os.Bundle
import android.view.View
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.vwconnect.R

class PersonalizeUnlockEyecatcher() : EyecatcherDialogFragment() {

    companion object  {

        /**
         * Builds the fragment and stores every setting in its arguments. Only primitive and string
         * values go into the Bundle, so they survive the fragment being recreated.
         */
        fun newInstance(type: EyecatcherDialogFragment.EyecatcherType, icon: Int, headline: CharSequence, text: CharSequence,
                        buttonText: String? = null, negativeButtonText: String?=null, iconBackgroundColor: Int = 0): PersonalizeUnlockEyecatcher {
            val fragment = PersonalizeUnlockEyecatcher()
            val args = Bundle()
            // Stores the enum constant's name string, not the enum itself.
            args.putString("type", type.name)
            args.putInt("icon", icon)
            args.putCharSequence("headline", headline)
            args.putCharSequence("text", text)
            args.putString("buttonText", buttonText)
            args.putInt("iconBackgroundColor", iconBackgroundColor)

            // The negativeButtonText key is present only when a label is given. By contrast,
            // buttonText is always stored, even as null.
            if (negativeButtonText!=null) {
                args.putString("negativeButtonText", negativeButtonText)
            }
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.view_eyecatcher_personalize_trip_detail_unlock

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so this layout's button already exists. The cast
        // requires that view to be a VWTypeFaceButton.
        var viewi = getView()!!.findViewById<View>(R.id.btn_buy_battery_lock_unit) as VWTypeFaceButton
        viewi.setTextColor(getResources().getColor(R.color.blue200))
    }

}
