/*
 * Wraps a search view whose query text, cancel and close actions are routed to one
 * SearchStateHolder, and whose visibility and text follow the holder's observed visibility state.
 * Whenever the view is made visible, search focus is requested.
 */
package de.daldazo.weconnect.ui.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.core.SearchStateHolder
import app.core.ViewUtilsKt.requestSearchFocus
import app.core.observe
import androidx.appcompat.R
import de.daldazo.avacar.ui.views.VWTypeFaceSearchView

class ToolbarSearchView : VWTypeFaceSearchView {
    private val searchStateHolder: SearchStateHolder

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        searchStateHolder = SearchStateHolder()
        // The holder is created in the constructor, so it receives query events before inflation
        // finishes. onFinishInflate then wires the buttons and the observer to this same instance.
        setOnQueryTextListener(searchStateHolder)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<View>(de.daldazo.vwconnect.R.id.search_cancel_button).setOnClickListener {
            searchStateHolder.onCancel()
        }

        findViewById<View>(R.id.search_close_btn).setOnClickListener {
            searchStateHolder.onClose()
        }

        setSubmitButtonEnabled(false)
        setIconifiedByDefault(false)

        // HIDDEN empties the field before going GONE, so a reshown field starts blank. CLEAR only
        // empties it and leaves visibility as it is.
        searchStateHolder.visibilityState().observe {
            when (it) {
                SearchStateHolder.VisibilityState.VISIBLE -> visibility = View.VISIBLE
                SearchStateHolder.VisibilityState.HIDDEN -> {
                    findViewById<TextView>(R.id.search_src_text).text = ""
                    visibility = View.GONE
                }
                SearchStateHolder.VisibilityState.CLEAR -> {
                    findViewById<TextView>(R.id.search_src_text).text = ""
                }
                null -> {}
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // The VISIBLE state above also passes through this override, so focus is requested on
            // every show.
            requestSearchFocus(findViewById<View>(de.daldazo.vwconnect.R.id.toolbar_search_view) as ToolbarSearchView)
        }
    }
}
