package app.core

/**
 * A boolean result handed from one thread to another.
 */
class BooleanHolder {
    @Volatile
    var result: Boolean = false
}
