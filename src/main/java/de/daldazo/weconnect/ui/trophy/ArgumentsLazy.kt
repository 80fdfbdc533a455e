/*
 * Returns the given fragment's arguments each time it is invoked, and fails with
 * IllegalStateException when they are null.
 */
package de.daldazo.weconnect.ui.trophy

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsLazy(
        private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
