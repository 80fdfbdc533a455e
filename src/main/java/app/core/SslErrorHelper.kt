package app.core

import android.content.Context
import android.webkit.SslErrorHandler
import android.webkit.WebView
import de.daldazo.vwconnect.R

/**
 * Handles an SSL error of a web view: the user is asked whether to load the page anyway; the
 * load is cancelled unless the user confirms.
 */
object SslErrorHelper {
    @JvmStatic
    fun handleSslError(context: Context, handler: SslErrorHandler, view: WebView) {
        val builder = DialogBuilder(view.context ?: context)
        builder.setTitle(R.string.note)
        builder.setMessage(R.string.ssl_error_popup_description)
        builder.setPositiveButton(R.string.confirm) { _, _ -> handler.proceed() }
        builder.setNegativeButton(R.string.cancel) { _, _ -> handler.cancel() }
        builder.setOnCancelListener { handler.cancel() }
        builder.show()
    }
}
