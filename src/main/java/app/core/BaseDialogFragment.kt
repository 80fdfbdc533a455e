package app.core

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.daldazo.weconnect.ui.utils.DialogManager

/**
 * Dialog fragment that DialogManager can queue: shown with showDialog, closed with dismissDialog,
 * and reporting its dismissal back to DialogManager.
 */
abstract class BaseDialogFragment : DialogFragment() {

    fun showDialog(manager: FragmentManager, tag: String?) = show(manager, tag)

    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogManager.onFragmentDismissed(this)
    }
}
