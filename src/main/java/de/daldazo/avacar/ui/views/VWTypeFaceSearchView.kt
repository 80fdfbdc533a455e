/*
 * An AppCompat SearchView that restyles its internal query field and icons when constructed,
 * except in layout-editor preview. The restyling finds SearchView's own children by AppCompat ids
 * and changes the hint color, typeface, ligatures, cursor drawable and icons. setupSearchView lets
 * callers set the background, max width and hint later, and clearSearch resets the query.
 * setupSearchView sets the hint color again, so when it runs after construction its grey replaces
 * the primary color set during restyling.
 */
package de.daldazo.avacar.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.R
import de.daldazo.avacar.AvaCarApp
import app.core.ScreenMetrics

open class VWTypeFaceSearchView : SearchView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.searchViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle) {
        if (!isInEditMode)
            applyFontStyling()
    }

    private fun applyFontStyling() {
        // Any exception is swallowed; a failed reflective cursor lookup only skips the cursor, other
        // failures skip the steps after the failing one and the view keeps its default look.
        try {
            // R here is androidx.appcompat.R, so these ids name SearchView's built-in children.
            // The app's own resources are written out in full as de.daldazo.vwconnect.R.
            val searchTextView = findViewById<EditText>(R.id.search_src_text)
            searchTextView.setHintTextColor(
                searchTextView.resources.getColor(de.daldazo.vwconnect.R.color.primaryColor)
            )
            searchTextView.typeface = AvaCarApp.textRegular
            searchTextView.fontFeatureSettings = "liga off"
            try {
                // Writes the cursor drawable id straight into TextView's private
                // mCursorDrawableRes field through reflection.
                val mCursorDrawableRes = TextView::class.java
                    .getDeclaredField("mCursorDrawableRes")
                mCursorDrawableRes.isAccessible = true
                mCursorDrawableRes.set(searchTextView, de.daldazo.vwconnect.R.drawable.cursor)
            } catch (ignored: Exception) {
            }

            val searchImage = findViewById<ImageView>(R.id.search_button)
            if (searchImage != null) {
                searchImage.setImageDrawable(context.getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_search))
            }
            val magImage = findViewById<ImageView>(R.id.search_mag_icon)
            if (magImage != null) {
                magImage.setImageDrawable(context.getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_search))
            }
            val closeImage = findViewById<ImageView>(R.id.search_close_btn)
            if (closeImage != null) {
                closeImage.setImageDrawable(context.getDrawable(de.daldazo.vwconnect.R.drawable.miniicons_close))
            }
        } catch (ignored: Exception) {
        }
    }


    fun setupSearchView(context: Context) {
        setBackgroundResource(de.daldazo.vwconnect.R.color.white)
        val maxWidth: Int
        val marginDimenSearchView: Float
        // Both branches use the full screen width and differ only in the margin. The margin comes
        // either from a dimension resource or from 50 times ScreenMetrics.density. For example,
        // density 3 gives 150, so a 1080-pixel-wide screen yields a max width of 930.
        if (AvaCarApp.supportsBackgroundSync()) {
            maxWidth = context.resources.displayMetrics.widthPixels
            marginDimenSearchView =
                resources.getDimension(de.daldazo.vwconnect.R.dimen.spacingDynamic050)
        } else {
            maxWidth = context.resources.displayMetrics.widthPixels
            marginDimenSearchView =
                50.toFloat() * ScreenMetrics.density
        }
        // toInt truncates the float margin before it is subtracted.
        val spacing = maxWidth - marginDimenSearchView.toInt()
        setMaxWidth(spacing)
        setQueryHint(context.getString(de.daldazo.vwconnect.R.string.search_service_partner))
        val searchTextView = findViewById<EditText>(R.id.search_src_text)
        searchTextView.setHintTextColor(context.resources.getColor(de.daldazo.vwconnect.R.color.grey_100))
    }

    fun clearSearch() {
        setQuery(
            "",
            false
        )
        // setQuery with false empties the text without submitting it. clearFocus then takes focus
        // away from the field.
        clearFocus()
    }
}
