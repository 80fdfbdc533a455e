/*
 * An outcome where only Ok sets isSuccess; Failure and Empty report false.
 */
package app.core

sealed class Result(val isSuccess: Boolean) {
    class Failure(error: String) : Result(false)
    object Ok : Result(true)
    object Empty : Result(false)
}
