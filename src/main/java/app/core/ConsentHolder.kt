package app.core

/**
 * Whether collecting car data is currently consented to (AvaCarApp hands PduManager a lambda).
 */
fun interface ConsentHolder {
    fun isGranted(): Boolean
}
