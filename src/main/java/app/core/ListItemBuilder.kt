/*
 * Sealed ActionResult subtype with fluent setters that each return a ListItemBuilder. asBuilder
 * always returns this same instance.
 */
package app.core

sealed class ListItemBuilder : ActionResult() {

    abstract fun withStyle(style: ListItemStyle): ListItemBuilder
    abstract fun withEnabled(isEnabled: Boolean): ListItemBuilder
    abstract fun withListener(listener: () -> Unit): ListItemBuilder

    final override fun asBuilder(): ListItemBuilder = this
}
