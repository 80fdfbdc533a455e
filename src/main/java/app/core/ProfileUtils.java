/*
 * Helpers for salutation labels, backend error messages, a token notification and the profile's
 * dealer codes. Error codes are read from response JSON through VwProfileJson and turned into
 * localized strings via a code-to-resource table that is loaded lazily. syncProfileDealer aligns
 * the profile's dealer codes with the current vehicle's favourite service partner and passes a
 * changed profile to the service manager.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auxiliary methods related to salutations, profile error codes and notifications.
 */
public class ProfileUtils {

	/**
	 * <p>Retrieves localized label associated to salutation's key.</p>
	 *
	 * @param key salutation identifier key
	 * @return localized salutation label
	 */
	public static String lookupLabel(final String key) {
		// Matching is exact and case-sensitive; with no match, a non-English language maps
		// SALUTATION:MS (any case) to the MRS label, otherwise the key itself is returned, so a
		// null key gives null.
		for (LabeledOption salutation : SalutationOptions.salutations()) {
			if (salutation.getReferenceKey().equals(key)) {
				return salutation.getLocalizedLabel();
			}
		}
		if (AvaCarApp.getChosenLanguage() != Language.English && "SALUTATION:MS".equalsIgnoreCase(key)) {
			return lookupLabel("SALUTATION:MRS");
		} else {
			return key;
		}
	}

	private static int getStringResId(final Context context, final String resName) {
		final String packageName = AvaCarApp.getInstance().getPackageName();
		// getIdentifier returns 0 when the app package has no string resource with that name.
		return context.getResources().getIdentifier(resName, "string", packageName);
	}

	public static void startTokenActivity(final Context context, final String message) {
		final VwApiClient manager = AvaCarApp.getInstance().getServiceManager();
		final Intent intent = new Intent(context, TokenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Same target as intent, differing only by the AUTHORIZATION_CANCEL extra.
		Intent resultIntent = new Intent(context, TokenActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtra("AUTHORIZATION_CANCEL", true);
		manager.showNotification(context, intent, resultIntent, 795, message);
	}

	public static boolean hasMessage(final String label) {
		final VwApiClient manager = AvaCarApp.getInstance().getServiceManager();
		return manager.hasFeature(label);
	}

	/**
	 * Returns "errorCode" from given json string
	 * @param resultStr json string
	 * @return error code, or -1 if there is none
	 * @throws JSONException if the string is no valid json
	 */
	public static int getErrorCode(final String resultStr) throws JSONException {
		try {
			// A missing value fails unboxing with NullPointerException, and a non-Integer one such
			// as a Long fails the cast; both give -1, while malformed JSON still throws
			// JSONException.
			return (int) VwProfileJson.findValue(new JSONObject(resultStr), "errorCode");
		} catch ( NullPointerException | ClassCastException e) {
			return -1;
		}
	}

	public static String getErrorMessage(final Context context, final String resultStr) throws JSONException {
		if (context == null) {
			return null;
		}
		int errorCode = -1;
		if (resultStr != null) {
			Object val = VwProfileJson.findValue(new JSONObject(resultStr), "errorCode");
			if (val instanceof Integer) {
				errorCode = (Integer) val;
			}
		}
		int resId = -1;
		if (errorCode != -1) {
			// Loaded on first need and kept in a static field; a null context or resultStr, an
			// absent code or an unmapped code all give null.
			if (errorCodeMap == null) {
				loadErrorCodes(context);
			}
			if (errorCodeMap.containsKey(errorCode)) {
				resId = errorCodeMap.get(errorCode);
			}
		}

		if (resId != -1) {
			return context.getString(resId);
		} else {
			return null;
		}
	}

	private static Map<Integer, Integer> errorCodeMap;

	private static void loadErrorCodes(final Context context) {
		Map<Integer, Integer> map = new HashMap<>();
		String[] values = context.getResources().getStringArray(R.array.vwProfileErrorCode);
		for (String value : values) {
			// Each item is "code,name", e.g. 7,some_text maps 7 to the id of string some_text; a
			// non-numeric code or a missing comma throws, and a repeated code keeps its last
			// entry.
			String[] entry = value.split(",");
			int errorCode = Integer.parseInt(entry[0]);
			int resId = getStringResId(context, entry[1]);
			map.put(errorCode, resId);
		}
		// Assigned only after the whole array is parsed, so a failed load leaves the table null
		// and the next call tries again.
		errorCodeMap = map;
	}

	public static void syncProfileDealer(final UserProfile profile, final String tag) {
		// Makes initialDealer and preferredDealer match the dealer stored for the current vehicle.
		de.daldazo.avacar.model.car.Vehicle pl = CarProfileManager.getInstance().getCurrentProfile();
		Place place = AvaCarDatabase.requireInstance().getCacheDao().findInDatabase(pl.getFavouriteServicePartnerId());
		if (place == null) {
			return; // OK, no dealer case
		}
		String code = place.getCode();


		boolean profileChanged = false; // dirty flag
		AppLog.error("AV-4366", "Current Profile: " + profile.toString());
		// An empty initial dealer sets both codes; a preferred dealer equal to the code ignoring
		// case leaves the profile untouched; any other preferred dealer is replaced.
		if (profile.getInitialDealer().isEmpty()) {
			AppLog.error("AV-4366", "no initialDealer -> setting both to " + code);
			profile.setInitialDealer(code);
			profile.setPreferredDealer(code);
			profileChanged = true;
		} else if (profile.getPreferredDealer().equalsIgnoreCase(code)) {
			// ==> everything seems to match, fine
		} else {
			AppLog.error("AV-4366", "no or non-matching preferredDealer -> setting it to " + code);
			profile.setPreferredDealer(code);
			profileChanged = true;
		}

		if (profileChanged) {
			AppLog.error("AV-4366", "Updating profile... : " + profile.toString() );
			// The profile is already modified in place, but it is passed on only when not on the
			// mock backend.
			if (!AvaCarApp.isMockBackend()) {
				AvaCarApp.getInstance().getServiceManager().notifyCallback(profile, tag); // pass the updated profile to the ServiceManager
			}
		}
	}
}
