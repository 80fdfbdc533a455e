package app.core

/**
 * A row that also carries the id it has on the server (-1 while it is not synced).
 */
interface RemoteIdentifiable {
    var serverId: Long
}
