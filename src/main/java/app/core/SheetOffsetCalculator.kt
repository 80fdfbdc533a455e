package app.core

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Turns a bottom sheet's slide offset into the height in pixels of the part of the sheet that shows.
 */
object SheetOffsetCalculator {

    /**
     * Offset 0 shows the peek height and 1 the sheet's full height, linear in between; a negative
     * offset (between hidden and collapsed) shrinks the peek height towards 0.
     */
    @JvmStatic
    fun calculateOffset(slideOffset: Float, sheet: View?, behavior: BottomSheetBehavior<*>): Int {
        val peek = behavior.peekHeight
        if (slideOffset < 0f) {
            return (peek * (1f + slideOffset)).toInt()
        }
        val height = sheet?.height ?: peek
        return (peek + (height - peek) * slideOffset).toInt()
    }
}
