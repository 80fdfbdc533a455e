/*
 * Builds the content view for a dialog that shows the photo cutoff date from
 * RemovePhotoFunctionManager and offers two buttons. Save exports the trip photos; later sets the
 * reminder state to CARD. Both buttons finish in dismissDialog.
 */
package app.core

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import de.daldazo.vwconnect.R

class RemovePhotoDialog {

    companion object {
        private fun onLaterClicked(builder: DialogBuilder, v: View) {
            RemovePhotoFunctionManager.getInstance().setReminderState(RemovePhotoFunctionManager.ReminderState.CARD)
            dismissDialog(builder)
        }

        private fun dismissDialog(builder: DialogBuilder) {
            builder.dismiss()
            // The flag is cleared on both button paths, so dialogShown is false again whichever
            // button closed the dialog.
            RemovePhotoFunctionManager.getInstance().dialogShown = false
        }

        private fun onSaveClicked(activity: Activity, builder: DialogBuilder, v: View) {
            // The export is started before the dialog closes, and it uses the activity that
            // created the view.
            RemovePhotoFunctionManager.getInstance().exportTripPhotos(activity)
            dismissDialog(builder)
        }

        fun createContentView(activity: Activity, builder: DialogBuilder): View {
            val contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_remove_photo_function_dialog, null)

            val formattedDate = DateUtils.formatDateCompactMillis(RemovePhotoFunctionManager.getInstance().cutoffDate.time)
            // The localized message is used as a format pattern, with the compact cutoff date as
            // its only argument.
            contentView.findViewById<TextView>(R.id.remove_photo_function_message).text = String.format(activity.getString(R.string.remove_photo_function_dialog_message), formattedDate)

            contentView.findViewById<Button>(R.id.remove_photo_function_save_button).setOnClickListener { v -> onSaveClicked(activity, builder, v) }
            contentView.findViewById<Button>(R.id.remove_photo_function_later_button).setOnClickListener { v -> onLaterClicked(builder, v) }

            return contentView
        }
    }
}
