package app.core

/**
 * Told by RemovePhotoFunctionManager when the trip-photo export starts and when the check for
 * remaining photos has finished.
 */
interface TransferPhotoListener {
    fun onExportStarted()

    fun onRemainingPhotosChecked(success: Boolean)
}
