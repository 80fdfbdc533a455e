/*
 * Builds support mail intents and tire warnings. The object passes its two @JvmStatic entry points
 * to one shared SupportIntentFactory, so Java callers need no instance. A support request goes
 * from SupportUtils.buildSupportRequest into buildRequestBody, which turns it into localized text.
 * That text then goes into a mailto URI with an encoded subject and body, and finally into a
 * chooser that wraps an ACTION_SENDTO intent. A tire warning is chosen by comparing the given
 * service title with localized strings read from the app instance.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Tire
import de.daldazo.avacar.model.car.Warning
import de.daldazo.vwconnect.R

object ServiceLeadHelper {

    private val factory = SupportIntentFactory()

    private const val supportEmail = "service@mail.example"

    private const val emailSubject = "Car App Service Request"

    @JvmStatic
    fun createTireWarning(tireType: Tire.TireType, tireService: String): Warning? {
        return factory.createTireWarning(tireType, tireService)
    }

    @JvmStatic
    fun createSupportIntent(context: Context, warning: Warning, profile: UserProfile?): Intent {
        return factory.buildSupportIntent(context, warning, profile)
    }

    class SupportIntentFactory {
        fun buildSupportIntent(context: Context, warning: Warning, profile: UserProfile?): Intent {
            var uri = Uri.parse("mailto:$supportEmail")
            // The bare mailto URI is rebuilt as a string with a query added. Uri.encode
            // percent-encodes the subject and body, so spaces, newlines or '&' in the body cannot
            // break the query into wrong parameters.
            uri = Uri.parse(
                StringBuilder()
                    .append(uri.toString())
                    .append("?subject=")
                    .append(Uri.encode(emailSubject))
                    .append("&body=")
                    .append(Uri.encode(buildRequestBody(SupportUtils.buildSupportRequest(context, warning, profile))))
                    .toString()
            )

            // ACTION_SENDTO with a mailto data URI aims at apps that handle mail. The chooser
            // title comes from R.string.service_leads.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = uri
            return Intent.createChooser(intent, context.getString(R.string.service_leads))
        }

        /**
         * Matching uses exact string equality against the current locale's titles, so text in
         * another language or with extra spaces returns null. The new-tires case ignores tireType.
         * The change case returns null for any tire type outside the four handled ones. Each
         * warning is stamped with the current time.
         */
        fun createTireWarning(tireType: Tire.TireType, tireService: String): Warning? {

            if (AvaCarApp.getInstance().getString(R.string.tires_change_title_new) == tireService) {
                return Warning("WN_NewTires", true, System.currentTimeMillis(), R.drawable.tyres_winter_normal, R.string.title_section_tires, R.string.title_section_tires, Warning.Level.YELLOW)
            } else if (AvaCarApp.getInstance().getString(R.string.tires_change_title_change) == tireService) {
                return when (tireType) {
                    Tire.TireType.WINTER -> Warning("WN_TireChangeWinter", true, System.currentTimeMillis(), R.drawable.tyres_winter_normal, R.string.title_section_tires, R.string.tires_change_title_change, Warning.Level.YELLOW)
                    Tire.TireType.SUMMER -> Warning("WN_TireChangeSummer", true, System.currentTimeMillis(), R.drawable.tyres_summer_normal, R.string.title_section_tires, R.string.tires_change_title_change, Warning.Level.YELLOW)
                    Tire.TireType.All_SEASON -> Warning("WN_TireChange_All_Season", true, System.currentTimeMillis(), R.drawable.tyres_year_normal, R.string.title_section_tires, R.string.tires_change_title_change, Warning.Level.YELLOW)
                    Tire.TireType.NORDICS -> Warning("WN_TireChange_Nordics", true, System.currentTimeMillis(), R.drawable.tyres_nordics_normal, R.string.title_section_tires, R.string.tires_change_title_change, Warning.Level.YELLOW)
                    else -> null
                }
            }
            return null
        }

        // Builds the plain-text mail body; an empty remark is replaced by a placeholder text
        internal fun buildRequestBody(k: SupportRequest): String {
            val application = AvaCarApp.getInstance()
            var s = application.getString(R.string.appointment_reason) + ": " + k.reason + "\n\n\n"
            s += application.getString(R.string.information_pl) + ":\n"
            // The name is written surname first with a comma, so surname "B" and firstName "A"
            // give "B, A".
            s += application.getString(R.string.vw_id_name) + ": " + k.surname + ", " + k.firstName + " \n"
            s += application.getString(R.string.profile_settings_street) + ": " + k.detail7 + " \n"
            s += application.getString(R.string.profile_settings_place) + ": " + k.detail8 + " \n"
            s += application.getString(R.string.profile_settings_email) + ": " + k.detail5 + " \n"
            s += application.getString(R.string.profile_settings_mobilenumber) + ": " + k.detail6 + " \n"
            s += application.getString(R.string.vin) + ": " + k.vin + " \n"
            s += application.getString(R.string.carport_dealer) + ": " + k.servicePartnerId + " \n\n\n"
            s += application.getString(R.string.pdf_trip_remark) + ": \n"
            // Only an empty string gets the placeholder. A remark made only of spaces is kept as
            // it is.
            s += k.ticketText.takeUnless { it.isEmpty() }
                ?: application.getString(R.string.appointment_email_placeholder)
            return s
        }

    }
}
