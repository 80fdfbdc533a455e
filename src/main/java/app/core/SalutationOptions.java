/*
 * Builds the option lists for academic-title, salutation and country pickers. The title and
 * salutation lists begin with an all-empty entry and build their other entries through
 * createOption, which looks up labels by resource name. The country list maps each dialing-code
 * entry to an option that carries its flag.
 */
package app.core;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class SalutationOptions {
    public static List<LabeledOption> academicTitles() {
        List<LabeledOption> options = new ArrayList<>();
        options.add(new LabeledOption("", "", "", ""));
        options.add(createOption("DR", "ACADEMIC_TITLE_SIMPLIFIED:"));
        options.add(createOption("PROF", "ACADEMIC_TITLE_SIMPLIFIED:"));
        options.add(createOption("PROF_DR", "ACADEMIC_TITLE_SIMPLIFIED:"));
        return options;
    }

    /**
     * Country names get their dialing code appended, and no placeholder row is added.
     */
    public static List<LabeledOption> countries() {
        return buildOptions(true, false, CountryCodeList.getDialingCodes());
    }

    public static List<LabeledOption> salutations() {
        List<LabeledOption> options = new ArrayList<>();
        options.add(new LabeledOption("", "", "", ""));
        if (AvaCarApp.getChosenLanguage() == Language.English) {
            // Only English gets this entry, and its label is a fixed "Ms." instead of a resource
            // lookup.
            options.add(new LabeledOption("SALUTATION:MS", "", "Ms.", "MS"));
        }
        options.add(createOption("MR", "SALUTATION:"));
        options.add(createOption("MRS", "SALUTATION:"));
        options.add(createOption("COMPANY", "SALUTATION:"));
        return options;
    }

    private static List<LabeledOption> buildOptions(boolean showCountryCode, boolean showPlaceHolder, List<CountryCodeList.CountryCodeEntry> entries) {
        List<LabeledOption> options = new ArrayList<>();
        for (CountryCodeList.CountryCodeEntry entry : entries) {
            String code = entry.getDialCode();
            String icon = entry.getCountryCode();
            String name = entry.getDisplayName();
            if (showCountryCode) {
                // For example, a display name Germany with dial code +49 becomes "Germany (+49)".
                name = name + " (" + code + ")";
            }
            options.add(new LabeledOption(icon, code, name, "", entry.getFlagResId()));
        }
        if (showPlaceHolder) {
            // Inserted at index 0 so the no-country row comes first.
            options.add(0, new LabeledOption("", "", AvaCarApp.getInstance().getString(R.string.no_country), "", R.drawable.flag_placeholder));
        }
        return options;
    }

    private static LabeledOption createOption(String code, String valuePrefix) {
        // For example, code DR with prefix ACADEMIC_TITLE_SIMPLIFIED: gives the value
        // ACADEMIC_TITLE_SIMPLIFIED:DR. The bare code names the string resource and is also kept
        // as the last field.
        String value = valuePrefix + code;
        String name = StringResources.instance.getStringByName(code, AvaCarApp.getInstance());
        return new LabeledOption(value, "", name, code);
    }
}
