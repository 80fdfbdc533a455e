package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.navigation.Navigation;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.vwconnect.R;

import java.util.List;

/**
 * Static helpers for opening the token and profile screens and for checking profile and phone
 * data.
 */
public class ProfileNavigation {


    /**
     * Checks whether the phone number starts with a known country prefix, written with "+" or "00".
     * An empty number also counts as having one.
     */
    public static boolean hasCountryPrefix(String phoneNumber) {
        // An empty or null number yields "" from findCountryPrefix, which is non-null, so it
        // counts as prefixed.
        return (findCountryPrefix(phoneNumber) != null) ? true : false;
    }

    public static void openTokenScreen(Activity activity, boolean showWarningSpReminder) {
        // The same request code as the onboarding variant, so results from both screens arrive
        // under 791.
        int requestCode = 791;
        startTokenActivity(activity, requestCode, showWarningSpReminder);

    }

    public static void openOnboardingTokenScreen(Activity activity) {
        startTokenActivity(activity, 791, true);
    }

    public static void startTokenActivity(Activity activity, int requestCode, boolean showWarningSpReminder) {
        Intent tokenIntent = new Intent(activity, TokenActivity.class);
        // If a TokenActivity is already in the task, the activities above it are closed rather
        // than a second copy being stacked.
        tokenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is stored under this exact key spelling and carries showWarningSpReminder.
        tokenIntent.putExtra("FROM_ONBORDING", showWarningSpReminder);
        startActivityOrShowError(activity, tokenIntent, requestCode);
    }

    /**
     * Finds the country prefix the phone number starts with. A leading "00" is read as "+".
     *
     * @param phoneNumber phone number to search
     * @return prefix of phoneNumber. "" if phonnumber is empty. null if prefix is unknown.
     */
    public static String findCountryPrefix(String phoneNumber) {
        // The first entry of CountryCodeList.getDialingCodes() that matches wins. If one prefix begins
        // another, list order decides. Example: "0049 171" becomes "+49 171" and returns "+49"
        // when listed.
        List<CountryCodeList.CountryCodeEntry> countryCodes = CountryCodeList.getDialingCodes();
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        } else {
            // Only the leading "00" is replaced, because startsWith guarantees replaceFirst hits
            // it.
            if (phoneNumber.startsWith("00")) {
                phoneNumber = phoneNumber.replaceFirst("00", "+");
            }
            for (CountryCodeList.CountryCodeEntry countryCode : countryCodes) {
                if (phoneNumber.startsWith(countryCode.getDialCode())) {
                    return countryCode.getDialCode();
                }
            }
            return null;
        }
    }

    /**
     * Null is rejected. With the mock backend only city and street are required. Otherwise the
     * country, which must not be the literal text "null", and the phone number are required too.
     */
    public static boolean isValidProfile(UserProfile c) {
        if (c == null) {
            return false;
        }
        String country = c.getCountry();

        return AvaCarApp.isMockBackend() ?
                !(AccessibilityHelper.isEmptyText(c.getCity()) || AccessibilityHelper.isEmptyText(c.getStreet())) :
                !(AccessibilityHelper.isEmptyText(country) || country.equals("null") || AccessibilityHelper.isEmptyText(c.getCity()) || AccessibilityHelper.isEmptyText(c.getStreet()) || AccessibilityHelper.isEmptyText(c.getMobilePhone()));
    }

    /**
     * Performs simple validation on phone number. It checks that the value is not empty, contains digits
     * and is not 0. With withInternatoinal set, the number must start with a known country prefix,
     * which is removed before the check.
     *
     * @return true if phoneNumber is valid, false otherwise
     */
    public static boolean isValidPhoneNumber(final String phoneNumber, boolean withInternatoinal) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (withInternatoinal && !hasCountryPrefix(phoneNumber)) {
            return false;
        }
        // Example: "+49 0" loses "+49", trims to "0" and is rejected. "+49" alone becomes "" and
        // is rejected.
        String pn = withInternatoinal ? stripCountryPrefix(phoneNumber).trim() : phoneNumber;

        return !TextUtils.isEmpty(pn) && !TextUtils.isEmpty(pn.replaceAll("[^0-9]", "")) &&
                !pn.equals("0");
    }

    public static boolean isValidInternationalPhone(String phone) {
        return isValidPhoneNumber(phone, true);
    }

    public static boolean hasValidPhoneProfile(UserProfile profile) {
        // isValidProfile rejects null first, so short-circuiting keeps getPhoneNumber from running
        // on null.
        return isValidProfile(profile) && isValidInternationalPhone(profile.getMobilePhone());
    }


    /**
     * With REDESIGN on, this navigates inside the bottom nav host fragment. warningSpReminder and
     * requestCode are not used on that path.
     */
    public static void openProfileScreen(Activity activity, View anchor, Warning warningSpReminder, int requestCode) {
        if (Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity) {
            NavActions.ActionWeidSettings destination = NavActions.weidSettings();
            destination.setFullscreen(true);
            Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment).navigate(destination);
        } else {
            Intent intent = new Intent(activity,
                    VWProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FIRST_START", false);
            intent.putExtra("FORCE_PROFILE", false);
            intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
            // The extra is added only when a warning is given.
            if (warningSpReminder != null) {
                intent.putExtra("warningSpReminder", warningSpReminder);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static void showNoBrowserDialog(Context ctx) {
        DialogBuilder dialog = new DialogBuilder(ctx);
        dialog.setTitle(R.string.error_dialog_title);
        dialog.setMessage(R.string.exception_no_browser_installed);
        dialog.setIconRes(R.string.cancel);
        dialog.show();
    }

    /**
     * Only CustomTabsUnavailableException is caught and shown as a dialog. Any other exception
     * from launch propagates.
     */
    public static void startActivityOrShowError(Activity activity, Intent intent, int requestCode) {
        try {
            AvaCarApp.getInstance().getDataStore().startAuthentication(activity, intent, requestCode);
        } catch (CustomTabsUnavailableException ex) {
            showNoBrowserDialog(activity);
        }
    }

    /**
     * Converts international phone number with cc prefix to local format
     */
    public static String stripCountryPrefix(String s) {
        // Only numbers starting with "+" or "00" are changed. Local numbers come back unchanged.
        // Example: "0049 171 23" gives "171 23". An unknown prefix keeps the converted "+".
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (s.startsWith("+") || s.startsWith("00")) {
            if (s.startsWith("00")) {
                s = s.replaceFirst("00", "+");
            }
            for (CountryCodeList.CountryCodeEntry countryCode : CountryCodeList.getDialingCodes()) {
                if (s.startsWith(countryCode.getDialCode())) {
                    s = s.replace(countryCode.getDialCode(), "").trim();
                    break;
                }
            }

        }
        return s;
    }

    /**
     * Only the token-not-accepted status maps to the expired-token text. Every other status gets
     * the generic message.
     */
    public static int getTokenErrorMessageRes(ApiResponse<UserProfile> profileApiResponse) {
        if (profileApiResponse.getStatusCode() == ProfileStatus.VWProfileTokenNotAccepted.getCode()) {
            return R.string.token_expired_text_401;
        }
        return R.string.sp_data_sent_problem;
    }

}
