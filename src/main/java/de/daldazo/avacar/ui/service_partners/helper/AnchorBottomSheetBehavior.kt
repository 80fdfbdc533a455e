package de.daldazo.avacar.ui.service_partners.helper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.lang.ref.WeakReference

/**
 * Bottom sheet behaviour with one more resting state, STATE_ANCHOR (7), where the sheet's top rests
 * at the anchor offset (pixels from the parent's top). The anchor state is carried by the material
 * half-expanded state, whose ratio follows the anchor; 6 (half expanded) rests there as well.
 * It can be locked (no dragging), and it can give the expanded state a fixed sheet height.
 */
class AnchorBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var anchorOffset = -1
    private var expandedHeight = -1
    private var parentHeight = 0
    private var sheetRef: WeakReference<V>? = null
    private val settleCallbacks = ArrayList<AnchorSheetCallback>()

    init {
        isFitToContents = false
        super.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState != STATE_DRAGGING && newState != STATE_SETTLING) {
                    for (callback in ArrayList(settleCallbacks)) callback.onSheetSettled()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /** A callback that also hears when the sheet comes to rest in any state. */
    abstract class AnchorSheetCallback : BottomSheetCallback() {
        open fun onSheetSettled() {}
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        sheetRef = WeakReference(child)
        parentHeight = parent.height
        applyGeometry()
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    private fun applyGeometry() {
        if (parentHeight <= 0) return
        if (anchorOffset in 1 until parentHeight) {
            halfExpandedRatio = (parentHeight - anchorOffset).toFloat() / parentHeight
        }
        if (expandedHeight in 1..parentHeight) {
            expandedOffset = parentHeight - expandedHeight
        }
    }

    override fun addBottomSheetCallback(callback: BottomSheetCallback) {
        super.addBottomSheetCallback(callback)
        if (callback is AnchorSheetCallback) settleCallbacks.add(callback)
    }

    override fun removeBottomSheetCallback(callback: BottomSheetCallback) {
        super.removeBottomSheetCallback(callback)
        if (callback is AnchorSheetCallback) settleCallbacks.remove(callback)
    }

    fun addCallback(callback: BottomSheetCallback) = addBottomSheetCallback(callback)

    /** The top offset of the anchored sheet, in pixels from the parent's top. */
    fun setAnchorOffset(offset: Int) {
        anchorOffset = offset
        applyGeometry()
    }

    fun setAnchorPoint(offset: Int) = setAnchorOffset(offset)

    fun setAnchor(offset: Int) = setAnchorOffset(offset)

    /** The sheet's height when expanded; the sheet stops that far above the parent's bottom. */
    fun setExpandedHeight(height: Int) {
        expandedHeight = height
        applyGeometry()
    }

    fun setHeight(height: Int) = setExpandedHeight(height)

    fun setReducedPeekHeight(height: Int) {
        peekHeight = height
    }

    fun setLocked(locked: Boolean) {
        isDraggable = !locked
    }

    override fun setState(state: Int) {
        super.setState(if (state == STATE_ANCHOR) STATE_HALF_EXPANDED else state)
    }

    /** Without animation the sheet jumps by laying it out again in the new state. */
    fun setState(state: Int, animate: Boolean) {
        setState(state)
        if (!animate) refreshLayout()
    }

    fun setStateAnimated(state: Int, animate: Boolean) = setState(state, animate)

    fun getCurrentState(): Int = if (state == STATE_HALF_EXPANDED) STATE_ANCHOR else state

    fun getSheetHeight(): Int = sheetRef?.get()?.height ?: 0

    fun refreshLayout() {
        sheetRef?.get()?.requestLayout()
    }

    companion object {
        const val STATE_ANCHOR = 7

        /** The view's behaviour; one is installed when its layout declared none or another. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): AnchorBottomSheetBehavior<V> {
            val params = view.layoutParams as CoordinatorLayout.LayoutParams
            val behavior = params.behavior
            if (behavior is AnchorBottomSheetBehavior<*>) return behavior as AnchorBottomSheetBehavior<V>
            val created = AnchorBottomSheetBehavior<V>()
            params.behavior = created
            return created
        }
    }
}
