package app.core

/**
 * Started last by AvaCarApp.initCoreModules. No file in the tree says what it coordinates, so
 * start() starts nothing yet.
 */
object StartupCoordinator {
    fun start() {
    }
}
