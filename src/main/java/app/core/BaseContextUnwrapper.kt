package app.core

import android.content.Context
import android.content.ContextWrapper

object BaseContextUnwrapper : Function1<Context, Context?> {

    /**
     * Unwraps one wrapper level only, and returns null for a context that is no wrapper.
     */
    override operator fun invoke(p1: Context): Context? {
        return if (p1 is ContextWrapper) {
            p1.baseContext
        } else null

    }
}
