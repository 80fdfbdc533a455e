package app.core

/**
 * The default Priority, from the platform's context factory.
 */
internal object Defaults {
    val defaultPriority: Priority = ContextFactory().create()
}
