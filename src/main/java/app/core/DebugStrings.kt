package app.core

/**
 * The class's simple name, for toString output.
 */
internal val Any.classSimpleName: String
    get() = this::class.java.simpleName

/**
 * The identity hash in hex, for toString output.
 */
internal val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))
