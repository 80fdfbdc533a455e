/*
 * Exposes a readable and writable interval held as a Long.
 */
package app.core

interface IntervalProvider {
    var interval: Long
}
