package app.core

/**
 * Callback of a guide enrollment transaction (GuideInformController.openTransaction): told when the
 * session can't be opened, when the transaction is cancelled and when the app returns from it.
 */
interface GuideInformEnrollmentCallback {
    fun onFailed()
    fun onDismissed()
    fun onRetry()
}
