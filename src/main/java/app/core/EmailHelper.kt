package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

class EmailHelper {
    companion object EmailClientSupport {

        /**
         * Creates list of package names of installed email clients.
         */
        private fun getEmailPackageNames(): List<String> {
            val packageManager = AvaCarApp.getInstance().getPackageManager()
            val emailIntent = Intent(Intent.ACTION_MAIN, null)
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL)
            // Flags 0 return every matching activity, so a package with several email activities
            // appears more than once in the list.
            val resolvedActivityList = packageManager.queryIntentActivities(emailIntent, 0)
            val emailClientPackageNames = ArrayList<String>()
            for (resolveInfo in resolvedActivityList) {
                val packageName = resolveInfo.activityInfo.packageName
                emailClientPackageNames.add(packageName)
            }
            return emailClientPackageNames
        }

        /**
         * This method starts a chooser based on `ACTION_SENDTO` to send an email
         * to the selected place using an installed email client.
         */
        @JvmStatic
        fun ServicePartner.sendEmail(context: Context) {
            if (!getBrand().isNullOrEmpty()) {
                // The brand value becomes the recipient address of the mailto URI. Nothing is
                // started when it is null or empty.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getBrand(), null))
                val intent = Intent.createChooser(emailIntent, context.getString(R.string.contact_service_partner))
                context.startActivity(intent)
            }
        }

        /**
         * Method used to determine if there is some email client available
         * on selected device.
         */
        fun hasEmailClient(): Boolean {
            val application = AvaCarApp.getInstance()
            val emailClient = application.getPackageManager().queryIntentActivities(Intent(Intent.ACTION_SEND), 0)
            // Either query finding a match counts, so any app that handles ACTION_SEND makes this
            // true even without an email category.
            return emailClient.isNotEmpty() || getEmailPackageNames().isNotEmpty()
        }

        /**
         * Creates basic dialog Builder with necessary information for no email client
         * found dialog.
         */
        fun createNoEmailDialog(activityContext: Context): DialogBuilder {
            var text = activityContext.getString(R.string.no_email_client_dialog_content)
            // Fills the format placeholder in the dialog text with the chosen country's name.
            text = java.lang.String.format(text, activityContext.getString(AvaCarApp.getChosenCountry().getNameResId()))
            val emailDialogBuilder = DialogBuilder(activityContext)
            // The builder is returned unshown, so the caller decides when to display it.
            emailDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.OK, null)
                    .setTitle(R.string.no_email_client)
                    .setMessage(text)
            return emailDialogBuilder
        }
    }
}
