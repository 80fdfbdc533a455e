/*
 * Marker interface that tags a type as a Kotlin mutable collection.
 */
package app.core;

import kotlin.jvm.internal.markers.KMutableCollection;

public interface ModelMarker extends KMutableCollection {
}
