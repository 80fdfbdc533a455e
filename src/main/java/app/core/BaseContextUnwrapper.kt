/*
 * Returns the base context of a ContextWrapper, or null for any other Context, unwrapping only one
 * level.
 */
package app.core

import android.content.Context
import android.content.ContextWrapper

object BaseContextUnwrapper : Function1<Context, Context?> {

    override operator fun invoke(context: Context): Context? {
        return if (context is ContextWrapper) {
            context.baseContext
        } else null

    }
}
