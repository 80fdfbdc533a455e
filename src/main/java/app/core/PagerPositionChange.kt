/*
 * Holds a pager target position and a flag for programmatic changes, defaulting to false.
 */
package app.core

data class PagerPositionChange(val programmatic: Boolean = false, val targetPosition: Int)
