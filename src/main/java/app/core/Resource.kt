package app.core

/**
 * Result of an asynchronous backend call as the guide screens receive it (send a place to the
 * vehicle): the response data, or null when the call failed.
 */
class Resource<T>(val data: T?) {
    val isSuccessful: Boolean
        get() = data != null
}
