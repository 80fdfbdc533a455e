/*
 * Makes an OASagOTnRy that is also Closeable, and its Key picks such elements out by a safe cast.
 */
package app.core

import java.io.Closeable
import app.core.OASagOTnRy
import app.core.hU5u7FiCy0

abstract class CloseableDispatcher: OASagOTnRy(), Closeable {
    companion object Key: hU5u7FiCy0<OASagOTnRy, CloseableDispatcher>(
        OASagOTnRy,
        { element -> element as? CloseableDispatcher },
    )
}
