package app.core

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Soft keyboard helpers used by the trip detail, notes, profile and service partner screens.
 */
object KeyboardUtils {

    /** Hides the soft keyboard from the activity's focused view, if there is one. */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val focus = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /**
     * The keyboard counts as visible when it covers more than a quarter of the root view, i.e. the
     * visible window frame ends that far above the root view's bottom.
     */
    @JvmStatic
    fun isKeyboardVisible(view: View?): Boolean {
        val root = view?.rootView ?: return false
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        return root.height - frame.bottom > root.height / 4
    }
}
