/*
 * Gathers app, device, vehicle and dongle details for support contact and shows a connection-help
 * dialog that offers a way to reach support. buildSupportRequest delegates to
 * buildDetailedSupportRequest with no status or profile, and createSupportEmailIntent places that
 * request's text in the body of a mailto link. showConnectionHelpDialog reuses
 * createSupportEmailIntent when email is the chosen contact path. All of these read the selected
 * country and the current vehicle profile, so those must already be set before any of these
 * methods is called.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.vwconnect.R;

public class SupportMailHelper {
    
    private static final String TAG = "HuvQRJSi5C";

    /**
     * Creates a goto email intent to contact the support
     *
     * @param context The context that calls the method
     * @return An intent to send an email
     */
    public static Intent createSupportEmailIntent(Context context) {
        // Add subject
        String uriText = "mailto:" + AvaCarApp.getChosenCountry().getCustomerCareEmail() +
                "?subject=" + Uri.encode("Support");

        // Add body
        uriText += "&body=" + Uri.encode(context.getString(R.string.support_email_content) +
                "\n\n" +
                context.getString(R.string.information_pl) +
                ":\n" + buildSupportRequest(context));
        // Subject and body are each passed through Uri.encode before joining, so line breaks and
        // '&' in the body cannot split the query. The request is added by string concatenation, so
        // its toString form is what the mail body shows.
        Uri uri = Uri.parse(uriText);

        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links, and the
        // chooser lets the user pick one of them under the support subtitle.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(uri);
        return Intent.createChooser(sendIntent, context.getString(R.string.support_header_subtitle));
    }

    /**
     * Builds a support request without vehicle status or user profile.
     *
     * @param context Context used to resolve strings
     * @return the support request
     */
    public static SupportRequest buildSupportRequest(Context context) {
        // With both optional arguments null, the reason, source URL and personal contact fields
        // stay unset.
        return buildDetailedSupportRequest(context, null, null);
    }

    /**
     * Build support request object with app, device, vehicle and dongle details.
     * Arguments VehicleStatus and UserProfile are optional.
     *
     * @param context Context in which the event was called.
     * @param status  The VehicleStatus providing the reason and source URL, or null
     * @param userProfile  The user profile containing the users name and contact information, or null
     * @return SupportRequest object.
     */
    public static SupportRequest buildDetailedSupportRequest(Context context, VehicleStatus status, UserProfile userProfile) {
        SupportRequest supportRequest = new SupportRequest();

        // The current profile is dereferenced below with no null check, so a profile must be
        // active before this runs.
        Vehicle activeVehicle = CarProfileManager.getInstance().getCurrentProfile();
        CarportData carport = AvaCarDatabase.requireInstance().getCarportDao().getCarportForVehicle(activeVehicle);

        String appVersion = AppVersionUtil.getVersionName(context);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The description stays empty when the vehicle has no carport record. Otherwise it is the
        // carport model followed by the volume that VehicleUtils formats from both the cc and
        // litre values.
        String description = "";
        if (carport != null) {
            double cubicCapacityLtr = carport.getCubicCapacityLtr();
            int cubicCapacityCcs = carport.getCubicCapacityCcs();
            description = carport.getModel() + " " + VehicleUtils.formatVolume(cubicCapacityCcs, cubicCapacityLtr, context);
        }

        supportRequest.setProductName(context.getString(AvaCarApp.getChosenCountry().getNameRes()));
        supportRequest.setStage(EnvironmentProvider.getInstance().getStageName());
        supportRequest.setVehicleDescription(description);
        supportRequest.setVehicleName(activeVehicle.getName());
        supportRequest.setVehiclePlatform(activeVehicle.getPlatform().getName());
        // Only the manufacturer is upper-cased: manufacturer "maker" and model "X1" become "MAKER
        // X1".
        supportRequest.setDeviceModel("" + manufacturer.toUpperCase() + " " + model);
        supportRequest.setRequestType(context.getString(R.string.support_request_android));
        supportRequest.setAndroidVersion(Build.VERSION.RELEASE);
        supportRequest.setAppVersion(appVersion);
        // The three dongle fields are read from stored settings under fixed keys.
        supportRequest.setDongleSerial(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_serial"));
        supportRequest.setDongleSoftwareVersion(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_sw_version"));
        supportRequest.setDongleDatabase(PreferenceStore.INSTANCE.getStringOrEmpty("settings_dongle_db"));
        supportRequest.setVehicleLabel(activeVehicle.getLabel());
        if(status != null) {
            // The reason shown is the title of the appointment reason derived from the status. The
            // source URL is copied only when the status carries one.
            supportRequest.setReasonText(context.getString(Appointment.reasonFor(status).getTitleRes()));
            if(status.getSourceUrl() != null) {
                supportRequest.setSourceUrl(status.getSourceUrl());
            }
        }

        // Personal fields are filled only when a profile is passed, which is how the detailed
        // request differs from buildSupportRequest.
        if(userProfile != null) {
            supportRequest.setFirstName(userProfile.getFirstName());
            supportRequest.setSurname(userProfile.getSurname());
            supportRequest.setStreet(userProfile.getStreet());
            supportRequest.setCity(userProfile.getCity());
            supportRequest.setEmail(userProfile.getEmail());
            supportRequest.setMobilePhone(userProfile.getMobilePhone());
        }

        return supportRequest;
    }

    public static void showConnectionHelpDialog(final Activity activity) {
        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.connectionProblems);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.dialog_connection_failure_help, null);

        VWTypeFaceTextView linkTextView = (VWTypeFaceTextView) dialogView.findViewById(R.id.bullet_text_3);

        // URL link formatting with clickable link event
        Spannable urlLinkString = (Spannable) Html.fromHtml(linkTextView.getText().toString());
        AppLog.error(TAG, "Link-String spanned: " + urlLinkString);
        final String HELP_HOST = "www.carportal.example";
        // indexOf finds the first occurrence of the host in the plain text. If it starts at index
        // 40, the clickable span covers 40 up to 40 plus the host's length, and nothing else.
        final int start = urlLinkString.toString().indexOf(HELP_HOST);
        final int end = start + HELP_HOST.length();
        urlLinkString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + HELP_HOST));

                // The application id extra asks the browser to reuse one tab per calling app
                // instead of opening a new one each time.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
                // Any failure to start the browser, such as no app for ACTION_VIEW, is only
                // logged, so tapping the link never crashes the dialog.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    AppLog.error(TAG, "URL: " + Uri.parse("https://" + HELP_HOST) + " / " + e.toString());
                    AppLog.logException(e);
                    Log.d(TAG, "Actvity was not found for intent, " + intent.toString());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) { // override updateDrawState
                // Keeps the link colour but drops the underline that ClickableSpan draws by
                // default.
                ds.setColor(ds.linkColor); // set link color
                ds.setUnderlineText(false); // remove underline
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkTextView.setText(urlLinkString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what routes taps on the text view to the span's onClick; without
        // it the span would be drawn but not clickable.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.vwPrimaryBlue));

        // The positive button follows a fixed order. Service-partner countries get a call button,
        // otherwise an email button appears if email can be sent. If neither applies, the no-email
        // dialog is shown at once and the help dialog has only Cancel.
        if (AvaCarApp.getChosenCountry().isServicePartner()) {
            builder.setPositiveButton(R.string.support_call_request, (dialog, which) -> {
                PhoneUtils.dialSupport(activity, activity.getString(R.string.forced_update_contact));
            });
        } else if(EmailDialogs.Companion.canSendEmail()) {
            builder.setPositiveButton(R.string.support_title, (dialog, which) -> {
                activity.startActivity(createSupportEmailIntent(activity));
            });
        } else {
            EmailDialogs.Companion.createNoEmailDialog(activity).show();
        }
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCustomView(dialogView);

        builder.show();
    }
}
