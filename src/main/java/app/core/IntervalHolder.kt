package app.core

/**
 * A row whose second long (server id, revision or dismiss time, as each entity says) is read and
 * written as its interval.
 */
interface IntervalHolder {
    var interval: Long
}
