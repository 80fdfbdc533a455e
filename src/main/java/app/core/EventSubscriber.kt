package app.core

/**
 * Started by AvaCarApp.initCoreModules beside the other subscribers. No file in the tree says
 * which events it subscribes to, so subscribe() registers nothing yet.
 */
object EventSubscriber {
    fun subscribe() {
    }
}
