package de.daldazo.avacar.ui.language;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.core.MapExtensions;

/**
 * Each constant carries a string resource id, a locale name, an html file postfix and an ISO 639-1
 * code. Whether it is available is set once, when the enum is initialised, from the languages
 * asset file.
 */
public enum Language {

	English(R.string.language_english, "en_GB", "EN", "en"),
	German(R.string.language_germany, "de_DE", "DE", "de"),
	Spanish(R.string.language_spanish_es, "es_ES", "ES", "es"),
	Spanish_AR(R.string.language_spanish_ar, "es_AR", "AR", "es"),
	Spanish_MX(R.string.language_spanish_mx, "es_MX", "MX", "es"),
	Italian(R.string.language_italy, "it_IT", "IT", "it"),
	Swedish(R.string.language_sweden, "sv_SE", "SV", "sv"),
	French(R.string.language_french, "fr_FR", "FR", "fr"),
	Greek(R.string.language_greek, "el_GR", "EL", "el"),
	Finnish(R.string.language_finnish, "fi_FI", "FI", "fi"),
	Portuguese(R.string.language_portuguese_pt, "pt_PT", "PT", "pt"),
	Portuguese_BR(R.string.language_portuguese_br, "pt_BR", "BR", "pt"),
	Polish(R.string.language_polish, "pl_PL", "PL", "pl"),
	Czech(R.string.language_czech, "cs_CZ", "CS", "cs"),
	Croatian(R.string.language_croatian, "hr_HR", "HR", "hr"),
	Turkish(R.string.language_turkish, "tr_TR", "TR", "tr"),
	Chinese(R.string.language_chinese_tw, "zh_TW", "TW", "tw"),
	Japanese(R.string.language_japanese, "ja_JP", "JP", "ja"),
	Russian(R.string.language_russian, "ru_RU", "RU", "ru"),
	Slovak(R.string.language_slovak, "sk_SK", "SK", "sk"),
	Romania(R.string.language_romania, "ro_RO", "RO", "ro");

	static {
		// Runs after all constants are built. A code that is missing from the file or mapped to
		// false leaves that language unavailable. If the file cannot be read, no language is
		// available, and the lookups below fall back to English.
		Map<String, Boolean> languageMap = LanguageSwitcher.loadAvailableLanguages();
		for (Language language : Language.values()) {
			String key = language.languageCode;
			language.available = languageMap.containsKey(key)
					&& MapExtensions.getOrDefault(languageMap, key, Boolean.FALSE);
		}
	}

	/**
	 * This holds a string resource id, not the display text.
	 */
	private int name;
	private String languageCode; // java locale name like en_GB
	private String iso369_1; // ISO 639-1 language code: e.g. "en"
	private String htmPostfix; // postfix for html-files like 'EN'
	private boolean available;

	//Standard-constructor.
	Language(int resId, String langCode, String htmlPF, String iso639_1) {
		this.name = resId;
		htmPostfix = htmlPF;
		languageCode = langCode;
		iso369_1 = iso639_1;
	}

	/**
	 * returns a list of available languages
	 *
	 * @return languages
	 */
	public static List<Language> getAvailableLanguages() {

		List<Language> result = new LinkedList<>();

		for (Language lang : Language.values()) {
			if (lang.isAvailable()) result.add(lang);
		}

		return result;
	}

	/**
	 * returns the available language for language and country, when not found the language by iso code,
	 * default is English
	 *
	 * @param language
	 *            : e.g. de
	 * @param country
	 *            : e.g. DE
	 * @return language
	 */
	public static Language findByLocale(String language, Country country) {

		// For example "de" and DE give "de_DE", compared case-insensitively. Country must not be
		// null.
		String key = language + "_" + country.getIsoCode();
		for (Language lang : Language.values()) {
			if (lang.getLanguageCode().equalsIgnoreCase(key) && lang.available) return lang;
		}
		return findByLanguageCodeOrDefault(language);

	}

	/**
	 * es_ES and pt_PT are matched on their full locale name and returned even when unavailable.
	 * Otherwise the first available constant in declaration order with that ISO code wins, so "es"
	 * yields Spanish before Spanish_AR. The result is never null, but code must not be null.
	 */
	private static Language findByLanguageCode(String code) {
		if (code.equalsIgnoreCase(Spanish.getLanguageCode())) {
			return Spanish;
		}
		if (code.equalsIgnoreCase(Portuguese.getLanguageCode())) {
			return Portuguese;
		}
		for (Language lang : Language.values()) {
			if (lang.getIsoLanguageCode().equalsIgnoreCase(code) && lang.available) {
				return lang;
			}
		}
		return English;
	}

	/**
	 * returns the language for the given locale value searches in all available specific languages (en_GB)
	 * and in all default languages (en)
	 *
	 * @param locale
	 *            e.g. en_GB
	 * @return language
	 */
	public static Language parseLocale(String locale) {
		if ((locale != null) && !locale.isEmpty()) {
			Language language = Language.findAvailableByCode(locale);
			// findAvailableByCode returns English both for a real en_GB match and for no match, so
			// the input is compared with en_GB to tell them apart. For example, "de_AT" has no
			// exact match, so it falls back to "de" and gives German if German is available.
			if (language == Language.English && !Language.English.getLanguageCode().equalsIgnoreCase(locale)) {
				language = findByLanguageCode(locale.split("_")[0]);
			}
			return language;
		}
		return English;
	}

	/**
	 * searches a Language for a given ISO code
	 *
	 * @param iso
	 *            Iso-code for search
	 * @return Language If iso is not found English will be returned
	 */
	public static Language findByLanguageCodeOrDefault(String iso) {
		Language language = Language.findByLanguageCode(iso);
		return (language != null) ? language : English;
	}

	/**
	 * Returns the language with the given code, if this language is
	 * available.
	 * Else it returns the EN language.
	 *
	 * @param code the code of the language we try to match
	 * @return the {@link Language} with the given code, if not available EN
	 * language.
	 */
	public static Language findAvailableByCode(String code) {
		for (Language lang : Language.values()) {
			if (lang.getLanguageCode().equalsIgnoreCase(code) && lang.available) return lang;
		}

		return English;
	}


	public boolean isAvailable() {
		return available;
	}

	/**
	 * @return the languageCode (en_GB)
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * translates languageCode to a language tag (en-GB)
	 *
	 * @return languageCode
	 */
	public String getLocaleTag() {
		// For example "en_GB" becomes "en-GB".
		return languageCode.replace("_", "-");
	}

	/**
	 * @return the iso369Language from this language (en)
	 */
	public String getIsoLanguageCode() {
		return iso369_1;
	}

	public String getShortCode() {
		return iso369_1;
	}

	/**
	 * @return the name
	 */
	public int getNameResId() {
		return name;
	}

	/**
	 * @return html file postfix
	 */
	public String getHtmlSuffix() {
		Country chosenCountry = AvaCarApp.getChosenCountry();
		// For these countries the English postfix "EN" is used whatever the language, so Finnish
		// chosen in Finland still gets "EN".
		if (chosenCountry != Country.Australia && chosenCountry != Country.South_Africa && chosenCountry != Country.Finland) {
			return htmPostfix;
		} else {
			return English.htmPostfix;
		}
	}

}
