/*
 * Shows the connection-failure help dialog and routes its positive button to a support call or a
 * support e-mail, depending on the chosen country and on whether a mail client exists. Support
 * requests gather vehicle, carport, device, app and stored dongle data, plus an optional warning
 * and user profile, into one SupportRequest. The e-mail intent puts that request's text into the
 * mail body.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

public class SupportUtils {

    public static void showConnectionFailureDialog(final Activity activity) {
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle(R.string.connectionProblems);

        LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_connection_failure_help, null);
        // The third bullet's text is the only one turned into clickable links.
        VWTypeFaceTextView typeFaceTextView = (VWTypeFaceTextView) contentView.findViewById(R.id.bullet_text_3);

        // Reparses the view's current text as HTML, and the web-URL pass below adds link spans to
        // that parsed result.
        Spannable spannable = (Spannable) android.text.Html.fromHtml(typeFaceTextView.getText().toString(), 0);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        typeFaceTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod lets taps on the URL spans open them, and without it the links would
        // show but not respond.
        typeFaceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        AccessibilityHelper.applyLinkStyle(typeFaceTextView);

        // Offer a support call where the country supports it, otherwise an e-mail if a mail client exists.
        if (AvaCarApp.getChosenCountry().hasCustomerCareTollFreeNumber()) {
            dialog.setPositiveButton(R.string.support_call_request, (di, i) -> SupportUtils.contactForcedUpdate(activity, di, i));
        } else if (EmailHelper.EmailClientSupport.hasEmailClient()) {
            dialog.setPositiveButton(R.string.support_title, (di, i) -> SupportUtils.startSupportEmail(activity, di, i));
        } else {
            // With neither option, the no-email dialog appears at once, and the connection dialog
            // still opens after it with only its cancel button.
            EmailHelper.EmailClientSupport.createNoEmailDialog(activity).show();
        }

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Takes the click listener's dialog and button arguments so it matches the lambda in
     * showConnectionFailureDialog.
     */
    private static void startSupportEmail(Activity activity, DialogInterface oldDialog, int oldButtonIndex) {
        // Started from the dialog's activity.
        activity.startActivity(SupportUtils.createSupportEmailIntent(activity));
    }

    private static void contactForcedUpdate(Activity context, DialogInterface dialogInterface, int buttonId) {
        // Dials the number held in the forced_update_contact string resource.
        PhoneUtils.callSupport(context, context.getString(R.string.forced_update_contact));
    }

    /**
     * Works like buildSupportRequest with no warning and no profile, so the reason, the ticket
     * text and the contact fields stay unset.
     */
    public static SupportRequest createSupportRequest(Context context) {
        return buildSupportRequest(context, null, null);
    }

    public static SupportRequest buildSupportRequest(Context context, Warning warning, UserProfile profile) {
        SupportRequest request = new SupportRequest();
        // The vehicle is used below without a null check, so this method expects a current vehicle
        // to exist.
        Vehicle vehicle = ActiveVehicleManager.INSTANCE.ensureCurrentVehicle();
        final CarportDaoBase deviceDao =
                AvaCarDatabase.getInstance().getDeviceDao();
        // When no carport data matches, the model name stays the empty string.
        CarportData carport = deviceDao.findByVehicle(vehicle);
        String appVersion = AppVersionUtil.getVersionName(context);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String engineInfo = "";

        if (carport != null) {
            double engineLiter = carport.getCubicCapacityLtr();
            int engineCCS = carport.getCubicCapacityCcs();

            // Joins the carport model, a space and formatLiters' text built from the ccm and liter
            // values.
            engineInfo = carport.getModel() + " " + CarportHelper.formatLiters(engineCCS, engineLiter, context);
        }

        request.setTenantCountry(AvaCarApp.getChosenCountry().getIsoCode());
        request.setTenantCode(ConfigurationHolder.getConfiguration().getTenantCode());
        request.setModelName(engineInfo);
        request.setVin(vehicle.getVin());
        request.setLabelledValue(vehicle.getCarPlatform().getDisplayName());
        // For example, manufacturer "maker" and model "Z1" give "MAKER Z1".
        request.setSmartphoneModel(manufacturer.toUpperCase() + " " + model);
        request.setOsName(context.getString(R.string.support_request_android));
        request.setOsVersion(Build.VERSION.RELEASE);
        request.setAppVersion(appVersion);
        // The three dongle values come from stored preferences under fixed keys.
        request.setDataplugSerialNumber(PreferenceStore.INSTANCE.getString("settings_dongle_serial"));
        request.setDataplugFirmware(PreferenceStore.INSTANCE.getString("settings_dongle_sw_version"));
        request.setDataplugDatabaseVersion(PreferenceStore.INSTANCE.getString("settings_dongle_db"));
        request.setServicePartnerId(vehicle.getFavouriteServicePartnerId());

        if (warning != null) {
            // The reason is the warning's name when it has text, and otherwise the title of the
            // appointment type mapped from the warning.
            request.setReason(AccessibilityHelper.hasText(warning.getName()) ? warning.getName() :
                    context.getString(WarningMapperKt.toAppointmentType(warning).getTitleRes()));
            // The ticket text is only set for a non-null info.
            if (warning.getInfo() != null) request.setTicketText(warning.getInfo());
        }

        if (profile != null) {
            // Contact data fills generic detail slots: email goes to 5, mobile to 6, address to 7
            // and profile id to 8.
            request.setDetail5(profile.getEmail());
            request.setDetail6(profile.getMobilePhone());
            request.setFirstName(profile.getFirstName());
            request.setSurname(profile.getSurname());
            request.setDetail7(profile.getAddress());
            request.setDetail8(profile.getProfileId());
        }

        return request;
    }

    public static Intent createSupportEmailIntent(Context context) {
        // The subject and body are URI-encoded, and the body ends with the toString text of a
        // fresh support request, so its layout depends on SupportRequest.
        String uriText =
                "mailto:" + AvaCarApp.getChosenCountry().getCustomerCareEmail() +
                        "?subject=" + Uri.encode("Support") +
                        "&body=" + Uri.encode(context.getString(R.string.support_email_content) + "\n\n" +
                        context.getString(R.string.information_pl) + ":\n" +
                        createSupportRequest(context));

        Uri emailUri = Uri.parse(uriText);
        // ACTION_SENDTO with a mailto URI limits the matching apps to mail handlers, and the
        // chooser wraps them in a titled picker.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(emailUri);
        return Intent.createChooser(emailIntent, context.getString(R.string.support_header_subtitle));
    }
}
