/*
 * Marks a type that exposes a mutable Long id.
 */
package app.core

interface Identifiable {
    var id: Long
}
