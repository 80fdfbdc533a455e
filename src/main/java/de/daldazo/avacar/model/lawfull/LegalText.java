package de.daldazo.avacar.model.lawfull;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import app.core.AccessibilityHelper;
import app.core.DateUtils;
import app.core.FileUtils;
import app.core.VwcLogger;
import app.core.PreferenceStore;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum LegalText {

	TERMS_OF_USE(
			"termsofuse",
			"TermsOfUse",
			"version_legals_terms_of_use",
			"TermsOfUseScreen",
			false,
			2,
			R.string.title_activity_terms_of_use),

	PRIVACY(
			"datenschutzerklaerung",
			"PrivacyStatement",
			"version_legals_privacy_statement",
			"DataPrivacyScreen",
			false,
			5,
			R.string.vw_lawfull_datenschutzbedingung),

	IMPRINT(
			"impressum",
			"Imprint",
			"",
			"ImprintScreen",
			false,
			0,
			R.string.title_section_Impressum),

	COOKIE(
			"cookieguideline",
			"CookieGuideline",
			"version_legals_cookie_guideline",
			"CookieGuidelineScreen",
			false,
			3,
			R.string.vw_lawfull_cookie_guideline),

	THIRD_PARTY_LICENCE(
			"licencethirdparty",
			"ThirdPartyLicence",
			"version_thirdparty_licence",
			"LicenceAgreementScreen",
			true,
			1,
			R.string.vw_lawfull_license_agreements),

	SERVICES(
			"services",
			"Services",
			"version_services",
			"ServicesScreen",
			false,
			0,
			-1);

	/**
	 * Name of the asset folder and also of the subdirectory it is copied into below "legalTexts".
	 */
	private String path;
	private String filePrefix;
	/**
	 * Preference key stem: the two timestamp keys are built from it, and it also keys the int that
	 * resolveLegacyDate checks against legacyVersion.
	 */
	private String settingConstant;
	/**
	 * Sent to LawfulActivity as the "EnsightenPath" extra.
	 */
	private String analyticConstant;
	/**
	 * Int the preference named settingConstant must equal for an unset timestamp to count as the
	 * 2018-09-18 version.
	 */
	private int legacyVersion;
	private int titleResId;
	private boolean needJS;
	private static final String TAG = "LegalTextEnum";

	LegalText(String path, String filePrefix, String settingConstant, String analyticConstant, boolean needJS, int legacyVersion, int titleResId) {
		this.path = path;
		this.filePrefix = filePrefix;
		this.settingConstant = settingConstant;
		this.analyticConstant = analyticConstant;
		this.needJS = needJS;
		this.legacyVersion = legacyVersion;
		this.titleResId = titleResId;
	}

	/**
	 * An epoch-0 date means nothing was stored, and it is the only case changed. When the int
	 * preference matches legacyVersion, it becomes 2018-09-18, so only files dated after that
	 * count as newer. Otherwise it stays epoch 0, so any dated file is newer.
	 */
	private Date resolveLegacyDate(Date parsedSettingDate) {
		Date settingDate = parsedSettingDate;
		if (parsedSettingDate.getTime() == 0) {
			VwcLogger.debug(TAG, "Date was 0 time");
			if (PreferenceStore.INSTANCE.getInt(settingConstant,0) == this.legacyVersion) {
				try {
					settingDate = DateUtils.INSTANCE.parseLegalDate("2018-09-18");
					VwcLogger.debug(TAG,"No legacy Version Default to 2018-09-18");
				} catch (ParseException exception) {
					settingDate = new Date(0);
					VwcLogger.debug(TAG,"Error parsing 2018-09-18");
				}
			} else {
				settingDate = new Date(0);
				VwcLogger.debug(TAG,"Legacy Version from Setting was not the current one");
			}
		}
		return settingDate;
	}

	/**
	 * For example, with country "AT", language "de", prefix "TermsOfUse" and date "2021-03-01",
	 * the first try is base/AT/AT-de-TermsOfUse-2021-03-01.htm. If that file is absent, the same
	 * name with the English language code is used without checking it exists.
	 */
	private String buildFilePath(String date) {
		String countryCode = AvaCarApp.getChosenCountry().getIsoCode();

		String path;

		// The licence is neither country-specific nor dated, so the date argument is ignored and
		// only the English file is built.
		if (this.equals(THIRD_PARTY_LICENCE)) {
			path = getBaseDirectory() + "/" + filePrefix + "-" + Language.English.getLanguageCode() + ".htm";
		} else {
			path = getBaseDirectory() + "/" + countryCode + "/" + getCountryPrefix() + "-" + filePrefix + "-" + date + ".htm";
			if (!fileExists(path)) {
                path = getBaseDirectory() + "/" + countryCode + "/" + getEnglishPrefix() + "-" + filePrefix + "-" + date + ".htm";
			}
		}
		VwcLogger.debug(TAG, "Got filepath: " + path);
		return path;
	}

	private String prefixWithLanguage(String languageCode) {
		return AvaCarApp.getChosenCountry().getIsoCode() + "-" + languageCode;
	}

	private String getEnglishPrefix() {
		return prefixWithLanguage(Language.English.getLanguageCode());
	}

	private static void launchActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	private Date getSettingsDate() {
		Date date = new Date(PreferenceStore.INSTANCE.getLongWithDefault(getLanguageSettingKey(), 0));
		return resolveLegacyDate(date);
	}

	private Date getNewSettingDate() {
		Date date = new Date(PreferenceStore.INSTANCE.getLongWithDefault(this.getNewSettingName(), 0));
		return resolveLegacyDate(date);
	}

	private String toFileUrl(String datestring) {
		return "file:///" + buildFilePath(datestring);
	}

	/**
	 * Returns distinct dates, newest first, or an empty array when the country folder is missing
	 * or unreadable, since File.list then yields null.
	 */
	private Date[] listVersionDates() {
		String countryCode = AvaCarApp.getChosenCountry().getIsoCode();
		String path = getBaseDirectory() + "/" + countryCode + "/";
		File directory = new File(path);
		String[] dates = directory.list();
		Set<Date> unsortedDates = new HashSet<>();

		if (dates == null) {
			return new Date[]{};
		}

		// Only the first yyyy-MM-dd match in each entry name is used. Several language files share
		// one date, so the HashSet keeps it once.
		for (String date : dates) {
			Matcher dateMatcher = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(date);
			if (dateMatcher.find()) {
				try {
					unsortedDates.add(DateUtils.INSTANCE.parseLegalDate(dateMatcher.group()));
				} catch (ParseException parseException) {
					VwcLogger.error(TAG, "Date was not parsable from country directory list", parseException);
				}
			}
		}

		List<Date> sortedDates = new ArrayList<>();
		sortedDates.addAll(unsortedDates);
		Collections.sort(sortedDates, Collections.reverseOrder());

		return sortedDates.toArray(new Date[unsortedDates.size()]);
	}

	private String getBaseDirectory() {
		return AvaCarApp.getInstance().getApplicationContext().getFilesDir().getPath() + "/legalTexts/" + this.path;
	}

	private String getCountryPrefix() {
		String langCode = AvaCarApp.getChosenLanguage().getLanguageCode();
		return prefixWithLanguage(langCode);
	}

	private boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns null for every document except TERMS_OF_USE, and also when the "old" folder is
	 * missing. The first file whose name contains the country-language prefix is preferred,
	 * otherwise the first listed entry, and listFiles gives no particular order.
	 */
	public String getOldVersionUrl() {
		String url = null;
		if (this.equals(TERMS_OF_USE)) {
			String countryCode = AvaCarApp.getChosenCountry().getIsoCode();
			String path = getBaseDirectory() + "/" + countryCode + "/" + "old";
			File directory = new File(path);
			File[] dates = directory.listFiles();

			if (dates != null) {
				for (File date : dates) {
					if (date.getName().contains(getCountryPrefix())) {
						url = "file:///" + path + "/" + date.getName();
						break;
					}
				}

				if (url == null) {
					url = "file:///" + path + "/" + dates[0].getName();
				}
			}
		}
		return url;
	}

	public int getTitleResId() {
		return titleResId;
	}

	/**
	 * Per-country key, e.g. "version_legals_terms_of_use_new_AT" for country "AT", so
	 * acknowledging in one country leaves others unacknowledged.
	 */
	public String getLanguageSettingKey() {
		return this.settingConstant + "_new_" + AvaCarApp.getChosenCountry().getIsoCode();
	}

	/**
	 * The URL is resolved here, so the intent points at the newest file present when it is built,
	 * not when it is launched.
	 */
	public Intent createIntent(Context context) {
		Intent intent = new Intent(context, LawfulActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EnsightenPath", this.analyticConstant);
		intent.putExtra("TOOLBAR_TITLE", context.getString(this.getTitleResId()));
		intent.putExtra("URL_PARAMETER", this.getUrlParameter());
		intent.putExtra("TYPE", this.name());

		if (needJS) {
			intent.putExtra("NEED_JS", true);
		}

		return intent;
	}

	public void saveNewVersionDate() {
		PreferenceStore.INSTANCE.setLong(getNewSettingName(), this.getLatestVersionDate().getTime());
	}

	/**
	 * Both checks return false when no dated file exists, because epoch 0 is never after the
	 * stored or legacy date.
	 */
	public boolean isNewerThanSettingsDate() {
		return this.getLatestVersionDate().after(this.getSettingsDate());
	}

	public boolean isNewerThanNewSettingDate() {
		return this.getLatestVersionDate().after(this.getNewSettingDate());
	}

	/**
	 * The intent is built once, so every click reuses the same URL and extras.
	 */
	public AccessibilityHelper.ClickAction createLaunchRunnable(final Context context, Boolean calledFromOnBoarding) {
		final Intent intent = createIntent(context);
		intent.putExtra("HIDE_SCORE_BUTTON", true);
		intent.putExtra("CALLED_ONBOARDING", calledFromOnBoarding);
		intent.putExtra("TYPE", this.name());

		AccessibilityHelper.ClickAction clickAction = () -> {
			LegalText.launchActivity(context, intent);
		};
		return clickAction;
	}

	/**
	 * Falls back to epoch 0 when no dated file exists, which makes the isNewerThan checks false.
	 */
	public Date getLatestVersionDate() {
		Date returnDate = null;
		Date[] dates = this.listVersionDates();

		if (dates.length >= 1) {
			for (Date date : dates) {
				if (returnDate == null || date.after(returnDate)) {
					returnDate = date;
				}
			}
			return returnDate;
		} else {
			VwcLogger.trace(TAG, "getLatestVersion there were zero dates");
			return new Date(0);
		}
	}

	/**
	 * Country-independent key, unlike getLanguageSettingKey; saveNewVersionDate and
	 * isNewerThanNewSettingDate use it.
	 */
	public String getNewSettingName() {
		return this.settingConstant + "_new";
	}

	public String getUrl() {
		return getUrlParameter();
	}

	/**
	 * THIRD_PARTY_LICENCE passes an empty date because buildFilePath ignores it for that type.
	 */
	public String getUrlParameter() {
		String safeDate = "";

		if (!this.equals(THIRD_PARTY_LICENCE)) {
			Date date = this.getLatestVersionDate();
			safeDate = DateUtils.INSTANCE.formatLegalDate(date);
		}

		return this.toFileUrl(safeDate);
	}

	public void saveLanguageVersionDate() {
		PreferenceStore.INSTANCE.setLong(getLanguageSettingKey(), this.getLatestVersionDate().getTime());
	}

	/**
	 * Copies the asset folder named by path into getBaseDirectory and returns whether FileUtils
	 * reported success.
	 */
	public boolean copyAssetsToInternal() {
		AssetManager assetManager = AvaCarApp.getInstance().getAssets();
		boolean successfulCopy = FileUtils.copyAssetFolder(assetManager, this.path, this.getBaseDirectory(), true);
		VwcLogger.debug(TAG, "Copying Assets to internal dir and deleting was: " + (successfulCopy ? "successful" : "not successful"));
		return successfulCopy;
	}
}
