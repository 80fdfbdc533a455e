package app.core;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Base of the coroutine helpers: gives the marker a suspending function returns when it suspends.
 */
public abstract class SuspendMarkers {
    static Object suspendedMarker() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
