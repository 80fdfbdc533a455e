/*
 * Lists the countries the app supports and joins each one to per-country contact and location
 * data. Each constant carries a name string resource, an ISO code and a primary language. Its
 * constructor copies arrays from the CountryData entry found by the constant's name and sets
 * isInJson to record whether an entry was found. The per-language arrays share one index, found by
 * matching the app's chosen language against the country's language codes, with 0 as fallback.
 * Static lookups by ISO code only consider countries that have data and are flagged for release.
 */
package de.daldazo.avacar.ui.language;

import android.content.Context;
import android.location.Location;

import app.core.VwcLogger;
import app.core.AccessibilityHelper;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Declaration order is the order in which getReleaseCountries returns countries.
 */
public enum Country {
    /**
     * Fallback returned by fromIsoCode; it is never part of the release list.
     */
    Empty(R.string.empty, "", Language.English),
    Germany(R.string.country_germany, "DE", Language.German),
    Austria(R.string.country_austria, "AT", Language.German),
    Ireland(R.string.country_ireland, "IE", Language.English),
    Italy(R.string.country_italy, "IT", Language.Italian),
    Poland(R.string.country_poland, "PL", Language.Polish),
    Spain(R.string.country_spain, "ES", Language.Spanish),
    Sweden(R.string.country_sweden, "SE", Language.Swedish),
    United_Kingdom(R.string.country_united_kingdom, "GB", Language.English),
    Finland(R.string.country_finland, "FI", Language.Finnish),
    Norway(R.string.country_norway, "NO", Language.English),
    France(R.string.country_france, "FR", Language.French),
    Greece(R.string.country_greece, "GR", Language.Greek),
    Portugal(R.string.country_portugal, "PT", Language.Portuguese),
    Czech(R.string.country_czech, "CZ", Language.Czech),
    Luxembourg(R.string.country_luxembourg, "LU", Language.English),
    Croatia(R.string.country_croatia, "HR", Language.Croatian),
    Turkey(R.string.country_turkey, "TR", Language.Turkish),
    Argentina(R.string.country_argentina, "AR", Language.Spanish_AR),
    Brazil(R.string.country_brazil, "BR", Language.English),
    Taiwan(R.string.country_taiwan, "TW", Language.English),
    Australia(R.string.country_australia, "AU", Language.English),
    South_Africa(R.string.country_south_africa, "ZA", Language.English),
    Chile(R.string.country_chile, "CL", Language.Spanish_AR),
    New_Zealand(R.string.country_new_zealand, "NZ", Language.English),
    India(R.string.country_india, "IND", Language.English),
    Japan(R.string.country_japan, "JP", Language.Japanese),
    Russia(R.string.country_russia, "RU", Language.Russian),
    Slovakia(R.string.country_slowak, "SK", Language.Slovak),
    Canary_Island(R.string.country_canary_island, "IC", Language.Spanish),
    Romania(R.string.country_romania, "RO", Language.Romania),
    Mexico(R.string.country_mexico, "MX", Language.Spanish_MX);

    /**
     * The country name resource id
     */
    private int name;
    private String isoCode;
    private String tenant;
    private String[] breakdownServiceNational;
    private String[] breakdownServiceInternational;
    private String[] customerCareTollFreeNumber;
    private String[] customerCareAlternativeNumber;
    private String[] customerServiceNumber;
    private String customerCareEmail;
    private String[] bypassKVPSId;
    private String[] languageCode;
    private Location[] capitalLocation;
    private Language primaryLanguage;
    private boolean availableInReleaseVersion;
    /**
     * Set by the constructor to whether CountryData had an entry; getReleaseCountries requires it
     * to be true.
     */
    boolean isInJson;
    private boolean legalAgeConsent;

    /**
     * Runs once per constant during enum initialisation. Here name() is the Enum constant name,
     * not the int name field. Without a CountryData entry every array field stays null and the
     * flags stay false, so methods that index those arrays need a country whose isInJson is true.
     * Capital locations are copied as one Location per coordinate pair, in the order CountryData
     * returns them.
     */
    private Country(int name, String isoCode, final Language primaryLanguage) {
        this.name = name;
        this.isoCode = isoCode;
        this.primaryLanguage = primaryLanguage;
        CountryData countryData = CountryData.findByName(name());
        if (countryData != null) {
            languageCode = countryData.getLanguageCode();
            breakdownServiceNational = countryData.getBreakdownServiceNational();
            breakdownServiceInternational = countryData.getBreakdownServiceInternational();
            customerCareAlternativeNumber = countryData.getCustomerCareAlternativeNumber();
            customerCareTollFreeNumber = countryData.getCustomerCareTollFreeNumber();
            bypassKVPSId = countryData.getBypassKVPSId();
            customerServiceNumber = countryData.getCustomerServiceNumber();
            capitalLocation = new Location[countryData.getCapitalLocation().length];
            int counter = 0;
            for (CountryData.Location2 coordinates : countryData.getCapitalLocation()) {
                capitalLocation[counter] = new Location("TestProvider");
                capitalLocation[counter].setLatitude(coordinates.latitude);
                capitalLocation[counter].setLongitude(coordinates.longitude);
                counter++;
            }
            availableInReleaseVersion = countryData.isAvailableInReleaseVersion();
            tenant = countryData.getTenant();
            legalAgeConsent    = countryData.isLegalAgeConsent();
            customerCareEmail = countryData.getCustomerCareEmail();
            isInJson = true;
        } else {
            isInJson = false;
        }
    }


    /**
     * Returns a new list in declaration order. It holds only countries with CountryData entries that are
     * flagged for release, and never Empty.
     */
    public static List<Country> getReleaseCountries() {
        List<Country> countries = new LinkedList<>();
        for (Country country : values()) {
            if (country != Empty && country.availableInReleaseVersion && country.isInJson) {
                countries.add(country);
            }
        }
        return countries;
    }

    public static Country getEmpty() {
        return Empty;
    }

    /**
     * Get localized country name
     *
     * @param country country name enum
     * @param context app context
     * @return localized country name
     */
    public static String getLocalizedName(Country country, Context context) {
        // Builds the resource name from the constant name, so United_Kingdom gives
        // "country_united_kingdom". Locale.ROOT keeps the device locale from changing letters.
        // getIdentifier returns 0 when no such resource exists; getString then throws, which is
        // logged and turned into an empty string.
        String countryStringId = "country_" + country.name();
        int id = context.getResources()
                .getIdentifier(countryStringId.toLowerCase(Locale.ROOT), "string", AvaCarApp.getInstance().getPackageName());
        try {
            return context.getResources().getString(id);
        } catch (Exception e) {
            VwcLogger.logThrowable(e);
        }
        return "";
    }

    /**
     * Get the country enum from a country ISO code
     *
     * @param isoCode
     *            ISO country code
     * @return matching country enum or default value
     */
    public static Country fromIsoCode(String isoCode) {
        // Searches only release countries, so a country without data or not released maps to
        // Empty. A null code matches nothing, since equalsIgnoreCase(null) is false.
        for (Country country : getReleaseCountries()) {
            if (country.getIsoCode().equalsIgnoreCase(isoCode)) {
                return country;
            }
        }

        // "no" is also accepted for Norway
        if ("no".equalsIgnoreCase(isoCode)) {
            return Country.Norway;
        }

        return Country.getEmpty();
    }

    /**
     * Same search as fromIsoCode but without the Norway fallback, so "no" gives true only while
     * Norway is a release country.
     */
    public static boolean containsIsoCode(String isoCode) {
        for (Country country : getReleaseCountries()) {
            if (country.getIsoCode().equalsIgnoreCase(isoCode)) {
                return true;
            }
        }

        return false;
    }

    public String getIsoCode() {
        return isoCode;
    }

    /**
     * Uses the index of the app's chosen language within this country's codes; a missing entry
     * yields "".
     */
    public String getCustomerCareTollFreeNumber() {
        return getCustomerCareTollFreeNumber(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }
    public String getCustomerCareAlternativeNumber() {
        return getCustomerCareAlternativeNumber(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }

    public boolean hasCustomerCareTollFreeNumber() {
        return AccessibilityHelper.hasText(getCustomerCareTollFreeNumber());
    }

    /**
     * Returns "" when the array is null or the index lies outside it, so this getter does not
     * throw for countries without data.
     */
    public String getCustomerCareAlternativeNumber(int useLanguageIndex) {
        if (customerCareAlternativeNumber != null && customerCareAlternativeNumber.length > useLanguageIndex && useLanguageIndex >= 0) {
            return customerCareAlternativeNumber[useLanguageIndex];
        } else {
            return "";
        }
    }

    public String getCustomerServiceNumber(int useLanguageIndex) {
        if (customerServiceNumber != null && customerServiceNumber.length > useLanguageIndex && useLanguageIndex >= 0) {
            return customerServiceNumber[useLanguageIndex];
        } else {
            return "";
        }
    }

    public boolean hasCustomerServiceNumber() {
        return AccessibilityHelper.hasText(getCurrentCustomerServiceNumber());
    }

    /**
     * A null language maps to index 0, the first entry. Otherwise getLanguageCodeIndex is used,
     * which reads languageCode and so needs a country with a CountryData entry.
     */
    public int getLanguageIndex(Language language) {
        if (language == null) {
            return 0;
        }
        return getLanguageCodeIndex(language.getIsoLanguageCode());
    }

    public String getBreakdownServiceInternational() {
        return getBreakdownServiceInternational(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }

    public boolean hasCustomerCareEmail() {
        return AccessibilityHelper.hasText(customerCareEmail);
    }

    public String getTenant() {
        return tenant;
    }

    public boolean hasCustomerCareAlternativeNumber() {
        return AccessibilityHelper.hasText(getCustomerCareAlternativeNumber());
    }

    /**
     * Has no bounds or null check, unlike the contact-number getters, so the index must be valid
     * for the capital array.
     */
    public Location getCapitalLocation(int language) {
        return capitalLocation[language];
    }

    public Location getCapitalLocationForLanguage() {
        return getCapitalLocation(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }

    /**
     * Returns the first case-sensitive match. For example, codes {"de","fr"} give 1 for "fr" and 0
     * for "it".
     */
    public int getLanguageCodeIndex(String isoLanguageCode) {
        for (int i = 0; i < languageCode.length; i++) {
            if (languageCode[i].equals(isoLanguageCode)) {
                return i;
            }
        }
        // Default -> first language in Array
        return 0;
    }

    public boolean isLegalAgeConsent() {
        return legalAgeConsent;
    }

    /**
     * Always uses the first language code, whatever language is chosen.
     */
    public Language getLanguageFromCode() {
        return Language.findByLanguageCodeOrDefault(languageCode[0]);
    }

    public Language getPrimaryLanguage() {
        return primaryLanguage;
    }

    public String getCurrentCustomerServiceNumber() {
        return getCustomerServiceNumber(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }

    public String getCustomerCareEmail() {
        return customerCareEmail;
    }

    public int getNameResId() {
        return name;
    }

    public String getCustomerCareTollFreeNumber(int useLanguageIndex) {
        if (customerCareTollFreeNumber != null && customerCareTollFreeNumber.length > useLanguageIndex && useLanguageIndex >= 0) {
            return customerCareTollFreeNumber[useLanguageIndex];
        } else {
            return "";
        }
    }

    /**
     * Indexes directly, as getCapitalLocation does, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getBreakdownServiceNational(int useLanguageIndex) {
        return breakdownServiceNational[useLanguageIndex];
    }

    public String getBreakdownServiceInternational(int useLanguageIndex) {
        return breakdownServiceInternational[useLanguageIndex];
    }

    /**
     * Resolves the index from the chosen language before delegating.
     */
    public String getCurrentBreakdownServiceNational() {
        return getBreakdownServiceNational(getLanguageIndex(AvaCarApp.getChosenLanguage()));
    }
}
