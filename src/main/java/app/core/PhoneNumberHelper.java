/*
 * Checks and normalises phone numbers against the dialing codes from CountryCodeList, checks
 * whether a user profile is complete, and opens the profile screen. findCountryPrefix and
 * normalizePhone both turn a leading "00" into "+" and then take the first entry in list order
 * whose code starts the number. isValidPhoneNumber combines the two, and isDialablePhone adds the
 * profile check on top. Which profile fields are required depends on AvaCarApp.isMockBackend().
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.profile.VWProfileActivity;
import de.daldazo.vwconnect.R;

import java.util.List;

public class PhoneNumberHelper {

    public static boolean hasCountryPrefix(final String phoneNumber) {
        return findCountryPrefix(phoneNumber) != null;
    }

    /**
     * With the mock backend, only first name and surname must be non-blank. Otherwise the
     * salutation (which must also not be the literal text "null") and the mobile phone are
     * required as well.
     */
    public static boolean isUsablePhone(final UserProfile userProfile) {
        final String salutation = userProfile.getSalutation();

        if (AvaCarApp.isMockBackend()) {
            if (TextHelper.isBlank(userProfile.getFirstName())) {
                return false;
            } else if (TextHelper.isBlank(userProfile.getSurname())) {
                return false;
            }
        } else {
            if (TextHelper.isBlank(salutation)) {
                return false;
            } else if (salutation.equals("null")) {
                return false;
            } else if (TextHelper.isBlank(userProfile.getFirstName())) {
                return false;
            } else if (TextHelper.isBlank(userProfile.getSurname())) {
                return false;
            } else if (TextHelper.isBlank(userProfile.getMobilePhone())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Input that is empty or starts with neither "+" nor "00" comes back unchanged. For example,
     * "0049 170 1" becomes "+49 170 1"; if "+49" is the first matching entry, every occurrence of
     * it is removed and the result is trimmed to "170 1".
     */
    public static String normalizePhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.startsWith("+") || phoneNumber.startsWith("00"))) {
            if (phoneNumber.startsWith("00")) {
                phoneNumber = phoneNumber.replaceFirst("00", "+");
            }

            List<CountryCodeList.CountryCodeEntry> dialingCodes = CountryCodeList.getDialingCodes();

            for (CountryCodeList.CountryCodeEntry dialingCode : dialingCodes) {
                if (phoneNumber.startsWith(dialingCode.getDialCode())) {
                    phoneNumber = phoneNumber.replace(dialingCode.getDialCode(), "");
                    phoneNumber = phoneNumber.trim();
                    break;
                }
            }
        }
        return phoneNumber;
    }



    /**
     * Returns null for null or empty input, or when no dialing code matches. The input string
     * itself is left as it is.
     */
    public static String findCountryPrefix(final String phoneNumber) {
        final List<CountryCodeList.CountryCodeEntry> countryCode = CountryCodeList.getDialingCodes();
        String phone = "";

        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        phone = phoneNumber;

        if (phone.startsWith("00")) {
            phone = phone.replaceFirst("00", "+");
        }

        for (final CountryCodeList.CountryCodeEntry dialingCode : countryCode) {
            if (phone.startsWith(dialingCode.getDialCode())) {
                return dialingCode.getDialCode();
            }
        }
        return null;
    }

    /**
     * Only VWProfileTokenNotAccepted maps to the expired-token text; any other request code gets
     * the generic send-problem text.
     */
    public static int getErrorTextRes(final ProfileResult response) {
        int id = R.string.sp_data_sent_problem;
        if (response.getRequest() == ResultCode.VWProfileTokenNotAccepted) {
            id = R.string.token_expired_text_401;
        }
        return id;
    }

    public static void openProfile(final Activity activity, final VehicleStatus vehicle, final int requestCode) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("FIRST_START", false);
        bundle.putBoolean("FORCE_PROFILE", false);
        bundle.putBoolean("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true);
        openProfileWithExtras(activity, vehicle, requestCode, bundle);
    }

    /**
     * A null vehicle simply leaves out the WARNING_FOR_SERVICE_REMINDER extra. The result comes
     * back to the calling activity under requestCode.
     */
    public static void openProfileWithExtras(final Activity activity, final VehicleStatus vehicle, final int requestCode, final Bundle extras) {
        final Intent intent = new Intent(activity, VWProfileActivity.class);
        intent.setFlags(67108864);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (vehicle != null) {
            intent.putExtra("WARNING_FOR_SERVICE_REMINDER", vehicle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isValidPhone(final String phoneNumber) {
        final boolean isMobileNumber = true;
        return isValidPhoneNumber(phoneNumber, isMobileNumber);
    }

    /**
     * A mobile number must carry a known prefix, and what remains after stripping it must contain
     * a digit and must not be exactly "0". For example, "+49" alone normalises to "" and fails.
     * Non-mobile input skips both the prefix check and the stripping.
     */
    public static boolean isValidPhoneNumber(final String phoneNumber, final boolean isMobileNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (isMobileNumber && !hasCountryPrefix(phoneNumber)) {
            return false;
        }

        String phone;
        if (isMobileNumber) {
            phone = normalizePhone(phoneNumber).trim();
        } else {
            phone = phoneNumber;
        }
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phone.replaceAll("[^0-9]", ""))) {
            return !phone.equals("0");
        } else {
            return false;
        }
    }

    /**
     * The phone is validated first, so the profile check runs only when the mobile number passes.
     */
    public static boolean isDialablePhone(final UserProfile userProfile) {
        return isValidPhone(userProfile.getMobilePhone()) && isUsablePhone(userProfile);
    }
}
