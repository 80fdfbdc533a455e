/*
 * Describes one country entry of a JSON asset, with each field bound by Gson to the key in its
 * @SerializedName, and keeps a static cache of all entries. loadCountries reads the asset, parses
 * it into a list and stores it in countriesCache, so later calls and findByName share the same
 * list and the same objects. Lookups by name go through loadCountries, so the first lookup also
 * triggers the load.
 */
package de.daldazo.avacar.ui.language;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import de.daldazo.avacar.AvaCarApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.core.VwcLogger;

public class CountryData {

    public static final String TAG = "de.daldazo.avacar.ui.language.ofb3ZUVsCX";
    @SerializedName("name")
    private String countryName;

    @SerializedName("tenant")
    private String tenant;

    @SerializedName("breakdownServiceInternational")
    private String[] breakdownServiceInternational;

    @SerializedName("languageCode")
    private String[] languageCodes;

    @SerializedName("legalAgeConsent")
    private boolean legalAgeConsent;

    @SerializedName("customerCareTollFreeNumber")
    private String[] customerCareTollFreeNumbers;

    @SerializedName("customerCareEmail")
    private String customerCareEmail;

    @SerializedName("customerCareAlternativeNumber")
    private String[] customerCareAlternativeNumbers;

    @SerializedName("availableInReleaseVersion")
    private boolean availableInReleaseVersion;

    @SerializedName("customerServiceNumber")
    private String[] customerServiceNumbers;

    /**
     * Filled from the capitalLocation key; each element carries one latitude and longitude pair.
     */
    @SerializedName("capitalLocation")
    private Location2[] capitalLocations;

    @SerializedName("bypassKVPSId")
    private String[] bypassKvpsId;

    @SerializedName("breakdownServiceNational")
    private String[] breakdownServiceNational;

    /**
     * Shared by all callers; it stays null until a parse yields a non-null list, so a failed load
     * is attempted again on the next call.
     */
    private static List<CountryData> countriesCache;

    /**
     * Scans the list in file order and returns the first entry whose name matches ignoring case,
     * so "abc" matches "ABC"; returns null when nothing matches.
     */
    public static CountryData findByName(String name) {
        List<CountryData> countries = loadCountries();
        for (CountryData country2 : countries) {
            if (country2.countryName.equalsIgnoreCase(name)) {
                return country2;
            }
        }
        return null;
    }

    public static List<CountryData> loadCountries() {
        if (countriesCache != null) {
            return countriesCache;
        }
        // Starts empty so that a read failure leaves Gson with empty text, for which Gson returns
        // null instead of a list.
        String result = "";
        try {
            AssetManager assetManager = AvaCarApp.getInstance().getAssets();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("countries/countries.json")))) {
                String line;
                // readLine drops line terminators, so the lines are joined with nothing between
                // them, which JSON allows between tokens.
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            }
        } catch (IOException e) {
            // The failure is only logged; parsing still runs on whatever text was read before the
            // error.
            VwcLogger.logThrowable(e);
            VwcLogger.trace(TAG, "Problem with reading country assets file.");
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<CountryData> at runtime,
        // so Gson builds CountryData elements rather than generic maps.
        countriesCache = gson.fromJson(result, new TypeToken<ArrayList<CountryData>>() {
        }.getType());
        return countriesCache;
    }

    /**
     * Each array getter returns the stored array itself, so a caller that changes it changes the
     * cached entry that every later lookup returns.
     */
    public String[] getBreakdownServiceInternational() {
        return breakdownServiceInternational;
    }

    public boolean isLegalAgeConsent() {
        return legalAgeConsent;
    }

    public String[] getLanguageCode() {
        return languageCodes;
    }

    public String getTenant() {
        return tenant;
    }

    public Location2[] getCapitalLocation() {
        return capitalLocations;
    }

    public String[] getBreakdownServiceNational() {
        return breakdownServiceNational;
    }

    public String[] getCustomerCareTollFreeNumber() {
        return customerCareTollFreeNumbers;
    }

    public String getCustomerCareEmail() {
        return customerCareEmail;
    }

    public String[] getCustomerCareAlternativeNumber() {
        return customerCareAlternativeNumbers;
    }

    public boolean isAvailableInReleaseVersion() {
        return availableInReleaseVersion;
    }

    public String[] getCustomerServiceNumber() {
        return customerServiceNumbers;
    }

    public String[] getBypassKVPSId() {
        return bypassKvpsId;
    }

    /**
     * Inner class used only as the element type of capitalLocations; Gson binds its coordinates,
     * and it has no accessors.
     */
    public class Location2 {

        @SerializedName("latitude")
        double latitude;

        @SerializedName("longitude")
        double longitude;
    }
}
