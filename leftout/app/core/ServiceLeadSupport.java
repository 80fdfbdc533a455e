/*
 * Builds a service-request email for a vehicle warning and creates tire-related warnings.
 * createMailIntent asks SupportMailHelper for a SupportRequest and turns it into a text body with
 * buildBody. It then percent-encodes the subject and body into a mailto URI for a SENDTO intent
 * and wraps that intent in a chooser. createTireWarning maps a chosen tire-service title and a
 * tire type to a yellow VehicleStatus. The address and subject come from the class constants
 * through the static getters.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public final class ServiceLeadSupport {
    /**
     * Single shared factory instance; callers reach the factory methods through this field.
     */
    public static final MailIntentFactory Companion = new MailIntentFactory(null);
    private static final String SUBJECT = "Example App Service Request";
    private static final String EMAIL = "servicelead@carmaker.example";

    public static final class MailIntentFactory {
        private MailIntentFactory() {
        }

        public MailIntentFactory(ConstructorMarker marker) {
            this();
        }

        public final Intent createMailIntent(Context context, VehicleStatus warning, UserProfile profile) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(warning, "warning");
            Intrinsics.checkNotNullParameter(profile, "profile");
            // The address goes in as is, while subject and body pass through Uri.encode. Spaces,
            // newlines, '&' and '?' in them become percent escapes (a space becomes %20, a newline
            // %0A), so they cannot split the query into extra parameters.
            String mailto = "mailto:" + ServiceLeadSupport.getEmail();
            String subject = "?subject=" + Uri.encode(ServiceLeadSupport.getSubject());
            SupportRequest request = SupportMailHelper.buildDetailedSupportRequest(context, warning, profile);
            // Throws if the helper returned null, before any body text is built.
            Intrinsics.checkNotNullExpressionValue(request, "SupportUtils.generateSup\u2026ontext, warning, profile)");
            MailIntentFactory $receiver = (MailIntentFactory) this;
            String builtBody = $receiver.buildBody(request);
            String str = "&body=" + Uri.encode(builtBody);
            // The final string has the form mailto:<address>?subject=<encoded>&body=<encoded>.
            Uri uri = Uri.parse((mailto + subject) + str);
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(uri);
            // With a mailto URI, SENDTO offers only apps that handle that scheme; the chooser
            // title comes from the passed context.
            Intent chooser = Intent.createChooser(intent, (CharSequence) context.getString(R.string.faq_service_lead_title));
            Intrinsics.checkNotNullExpressionValue(chooser, "Intent.createChooser(sen\u2026.faq_service_lead_title))");
            return chooser;
        }

        /**
         * Lays out the request as labelled lines: the reason, a blank gap, an information header,
         * then name and surname joined by a comma, street, place, email, mobile number, VIN and
         * dealer. Each of these lines ends with a space before its newline. Labels come from the
         * application instance's resources rather than from a passed context. A remark label and a
         * placeholder text close the body for the user to fill in.
         */
        public final String buildBody(SupportRequest $receiver) {
            Intrinsics.checkNotNullParameter($receiver, "$receiver");
            AvaCarApp ava = AvaCarApp.getInstance();
            StringBuilder builder = new StringBuilder();
            builder.append((String) ava.getString(R.string.appointment_reason)).append(": ").append($receiver.getReason()).append("\n\n");
            builder.append("\n");
            builder.append((String) (ava.getString(R.string.information_pl) + ":\n"));
            builder.append((String) (ava.getString(R.string.vw_id_name) + ": " + $receiver.getName() + ", " + $receiver.getSurname() + " \n"));
            builder.append((String) (ava.getString(R.string.profile_settings_street) + ": " + $receiver.getStreet() + " \n"));
            builder.append((String) (ava.getString(R.string.profile_settings_place) + ": " + $receiver.getPlace() + " \n"));
            builder.append((String) (ava.getString(R.string.profile_settings_email) + ": " + $receiver.getEmail() + " \n"));
            builder.append((String) (ava.getString(R.string.profile_settings_mobilenumber) + ": " + $receiver.getMobileNumber() + " \n"));
            builder.append((String) (ava.getString(R.string.vin) + ": " + $receiver.getVin() + " \n"));
            builder.append((String) (ava.getString(R.string.carport_dealer) + ": " + $receiver.getDealer() + " \n\n"));
            String output = builder.toString();
            return (((output + "\n") + (ava.getString(R.string.pdf_trip_remark) + ": \n")) + ava.getString(R.string.appointment_email_placeholder));
        }

        /**
         * Returns null when tireService equals neither the new-tires title nor the tire-change
         * title as resolved from the current app resources. It also returns null when tireType
         * matches none of the four handled cases.
         */
        public final VehicleStatus createTireWarning(Tire.TireType tireType, String tireService) {
            Intrinsics.checkNotNullParameter(tireType, "tireType");
            Intrinsics.checkNotNullParameter(tireService, "tireService");
            VehicleStatus status = null;
            if (Intrinsics.areEqual(AvaCarApp.getInstance().getString(R.string.tires_change_title_new), tireService)) {
                // New tires ignore tireType: the winter icon is used and the tires section title
                // serves as both title and description.
                status = new VehicleStatus("WN_NewTires", true, System.currentTimeMillis(), R.drawable.tyres_winter_normal, R.string.title_section_tires, R.string.title_section_tires, VehicleStatus.StatusColor.YELLOW);
            } else if (Intrinsics.areEqual(AvaCarApp.getInstance().getString(R.string.tires_change_title_change), tireService)) {
                // All change warnings share this description and differ only by id and icon.
                int warningDescId = R.string.tires_change_title_change;
                switch (tireType) {
                    case WINTER:
                        status = new VehicleStatus("WN_TireChangeWinter", true, System.currentTimeMillis(), R.drawable.tyres_winter_normal, R.string.title_section_tires, warningDescId, VehicleStatus.StatusColor.YELLOW);
                        break;
                    case SUMMER:
                        status = new VehicleStatus("WN_TireChangeSummer", true, System.currentTimeMillis(), R.drawable.tyres_summer_normal, R.string.title_section_tires, warningDescId, VehicleStatus.StatusColor.YELLOW);
                        break;
                    case All_SEASON:
                        status = new VehicleStatus("WN_TireChange_All-Season", true, System.currentTimeMillis(), R.drawable.tyres_year_normal, R.string.title_section_tires, warningDescId, VehicleStatus.StatusColor.YELLOW);
                        break;
                    case NORDICS:
                        status = new VehicleStatus("WN_TireChange_Nordics", true, System.currentTimeMillis(), R.drawable.tyres_nordics_normal, R.string.title_section_tires, warningDescId, VehicleStatus.StatusColor.YELLOW);
                        break;
                }
            }
            return status;
        }
    }

    /**
     * Lets the factory build the URI from the same constant the class holds.
     */
    public static final String getSubject() {
        return SUBJECT;
    }

    public static final String getEmail() {
        return EMAIL;
    }
}
