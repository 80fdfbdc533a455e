/*
 * Builds a guide-style eyecatcher dialog. The factory packs the type, icon, texts and an optional
 * colour and negative button label into the arguments bundle. The view step then recolours the
 * main button once the base class has set up the view.
 */
package app.core

import android.os.Bundle
import android.view.View

import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.vwconnect.R
import de.daldazo.vwconnect.R.id as ResourceIds

class EyecatcherGuideFragment : EyecatcherDialogFragment() {
    companion object Factory {
        fun create(
            type: EyecatcherDialogFragment.EyecatcherType,
            icon: Int,
            headline: CharSequence,
            text: CharSequence,
            buttonText: String?,
            iconBackgroundColor: Int?,
        ): EyecatcherGuideFragment {
            // Passes null as the negative button text, so no negativeButtonText key is written to
            // the arguments.
            return createWithNegativeButton(type, icon, headline, text, buttonText, null, iconBackgroundColor)
        }

        fun createWithNegativeButton(
            type: EyecatcherDialogFragment.EyecatcherType,
            icon: Int,
            headline: CharSequence,
            text: CharSequence,
            buttonText: String?,
            negativeButtonText: String?,
            iconBackgroundColor: Int?,
        ): EyecatcherGuideFragment {
            return EyecatcherGuideFragment().apply {
                arguments = Bundle().apply {
                    // The enum is stored as its name string, not as its ordinal, so reading it
                    // back means looking the constant up by name.
                    putString("type", type.name)
                    putInt("icon", icon)
                    putCharSequence("headline", headline)
                    putCharSequence("text", text)
                    putString("buttonText", buttonText)
                    // A null colour or a null negative text leaves its key out entirely, while a
                    // null buttonText is still written under its key.
                    iconBackgroundColor?.let { putInt("iconBackgroundColor", it) }
                    if (negativeButtonText != null) {
                        putString("negativeButtonText", negativeButtonText)
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.view_eyecatcher_guide_inform

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so the blue colour replaces any text colour the
        // base class gave the button while setting up the view.
        requireView().findViewById<VWTypeFaceButton>(ResourceIds.eyecatcherButton).setTextColor(resources.getColor(R.color.blue200))
    }
}
