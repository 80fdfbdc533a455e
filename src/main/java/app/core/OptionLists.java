/*
 * Builds SelectionItem lists for pickers: academic titles, salutations and countries. Titles and
 * salutations use a resource-string label looked up by key, and their first field is prefix plus
 * key. Country entries come from CountryCodeList: the country code is the first field, the dial
 * code the second and the flag the icon. Titles and salutations begin with an all-empty entry, and
 * the salutation entries depend on the app's chosen language.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class OptionLists {
    private static SelectionItem createOption(String key, String prefix) {
        // For key "MR" and prefix "SALUTATION:", the item gets first field "SALUTATION:MR", the
        // label from the string resource named MR, and key "MR" as its last field.
        return new SelectionItem(prefix + key, "", StringResources.instance.getStringByName(key, AvaCarApp.getInstance()), key);
    }

    /**
     * When showCode is true, the label gets the code in parentheses, as in "Name (code)". When addNoCountry is
     * true, a "no country" entry with empty value and code is put first.
     */
    private static List<SelectionItem> buildCountryOptions(boolean showCode, boolean addNoCountry, List<CountryCodeList.CountryCodeEntry> list) {
        ArrayList arrayList = new ArrayList();
        for (CountryCodeList.CountryCodeEntry countryCode : list) {
            String code = countryCode.getDialCode();
            String value = countryCode.getCountryCode();
            arrayList.add(new SelectionItem(value, code, showCode ? countryCode.getDisplayName() + " (" + code + ")" : countryCode.getDisplayName(), "", countryCode.getFlagResId()));
        }
        if (addNoCountry) {
            // The entry is inserted at index 0 after the loop, so it goes before every country.
            arrayList.add(0, new SelectionItem("", "", AvaCarApp.getInstance().getString(R.string.no_country), "", R.drawable.flag_placeholder));
        }
        return arrayList;
    }

    public static List<SelectionItem> academicTitles() {
        ArrayList<SelectionItem> arrayList = new ArrayList<>();
        // All-empty first entry, so the picker can show that no title is chosen.
        arrayList.add(new SelectionItem("", "", "", ""));
        arrayList.add(createOption("DR", "ACADEMIC_TITLE_SIMPLIFIED:"));
        arrayList.add(createOption("PROF", "ACADEMIC_TITLE_SIMPLIFIED:"));
        arrayList.add(createOption("PROF_DR", "ACADEMIC_TITLE_SIMPLIFIED:"));
        return arrayList;
    }

    public static List<SelectionItem> countryOptions() {
        // Labels include the dial code, and the list has no "no country" entry.
        return buildCountryOptions(true, false, CountryCodeList.getDialingCodes());
    }

    public static List<SelectionItem> salutations() {
        ArrayList<SelectionItem> arrayList = new ArrayList<>();
        arrayList.add(new SelectionItem("", "", "", ""));
        // English gets a fixed "Ms." label before MR. The order is then empty, Ms., MR, MRS.
        if (AvaCarApp.getChosenLanguage() == Language.English) {
            arrayList.add(new SelectionItem("SALUTATION:MS", "", "Ms.", "MS"));
        }
        arrayList.add(createOption("MR", "SALUTATION:"));
        // Spanish_MX adds MS from resources after MR, giving empty, MR, MS, MRS. Other languages
        // get only empty, MR, MRS.
        if (AvaCarApp.getChosenLanguage() == Language.Spanish_MX) {
            arrayList.add(createOption("MS", "SALUTATION:"));
        }
        arrayList.add(createOption("MRS", "SALUTATION:"));
        return arrayList;
    }
}
