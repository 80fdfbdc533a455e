/*
 * Builds and caches two lists of country entries from string-array resources: one of dialing codes
 * and one of countries. Each entry carries a localized name and a flag drawable, and each list is
 * sorted by name in the current locale. The country list is then narrowed to release countries.
 * The dialing list is read through ensureLoaded, which rebuilds both lists whenever the default
 * locale has changed, so display names follow the active language.
 */
package app.core;

import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CountryCodeList {

  public static class CountryCodeEntry {
    private String displayName;
    private String dialCode;
    private String countryCode;
    private int flagResId;

    public CountryCodeEntry(String dialCode, String countryCode, int flagResId, String displayName) {
      this.dialCode = dialCode;
      this.countryCode = countryCode;
      this.flagResId = flagResId;
      this.displayName = displayName;
    }

    public String getCountryCode() {
      return countryCode;
    }

    public int getFlagResId() {
      return flagResId;
    }

    public String getDisplayName() {
      return displayName;
    }

    public String getDialCode() {
      return dialCode;
    }
  }

  private static List<CountryCodeEntry> dialingCodes;
  private static List<CountryCodeEntry> countryCodes;
  private static Locale cachedLocale = Locale.getDefault();

  private static void ensureLoaded() {
    if (!cachedLocale.equals(Locale.getDefault())) {
        // there has been a language change, reset dialCodes and countryCodes
        // to ensure, that countries are displayed in the actual language.
        countryCodes = null;
        dialingCodes = null;
        cachedLocale = Locale.getDefault();
    }
    // Both lists are rebuilt together, so a null in either one reloads both from resources.
    if (null == dialingCodes || null == countryCodes) {
      dialingCodes = new ArrayList<>();
      countryCodes = new ArrayList<>();
      populate(dialingCodes, AvaCarApp.getInstance().getResources().getStringArray(R.array.countryDialingCode));
      populate(countryCodes, AvaCarApp.getInstance().getResources().getStringArray(R.array.countryCode));
      // Only the country list is narrowed to Country.getReleaseCountries(). The dialing list
      // keeps every entry.
      filterKnownCountries(countryCodes);
    }
  }

  /**
   * Removes, in place, each entry whose ISO code is not among Country.getReleaseCountries(); the
   * remaining entries keep their order.
   */
  private static void filterKnownCountries(List<CountryCodeEntry> countryCodes){
    List<String> knownCountryCodes = new ArrayList<>(Country.getReleaseCountries().size());
    for(Country country : Country.getReleaseCountries()){
      knownCountryCodes.add(country.getIsoCode());
    }

    Iterator<CountryCodeEntry> it = countryCodes.iterator();
    while (it.hasNext()) {
      CountryCodeEntry country = it.next();
      if (!knownCountryCodes.contains(country.getCountryCode())) {
        it.remove();
      }
    }
  }

  public static String getCountryName(String countryCode) {
    // An empty or null code yields the no_country string. Otherwise the name comes from the
    // default locale, e.g. "DE" is shown as Germany in English.
    return TextUtils.isEmpty(countryCode) ? AvaCarApp.getInstance().getString(R.string.no_country) :
            new Locale("", countryCode).getDisplayName();
  }

  public static List<CountryCodeEntry> getDialingCodes() {
    ensureLoaded();
    // Returns the cached list itself, so changes made by a caller persist until the next rebuild.
    return dialingCodes;
  }

  private static void sortByName(List<CountryCodeEntry> list) {
    final Collator collator = Collator.getInstance(Locale.getDefault());
    // PRIMARY strength compares base letters only, ignoring case and accent differences.
    collator.setStrength(Collator.PRIMARY);

    Collections.sort(list, (CountryCodeEntry cc1, CountryCodeEntry cc2) ->
            collator.compare(cc1.getDisplayName(), cc2.getDisplayName()));
  }

  private static void populate(List<CountryCodeEntry> list, String[] input) {
    for (String item: input) {
      // Each item must hold at least two comma-separated fields, dial code then ISO code. For
      // example, "49,DE" gives dial code "+49" and the flag lookup "flag_de".
      String array[] = item.split(",");
      String dialCode = "+" + array[0];
      String countryCode = array[1];

      // getIdentifier returns 0 when no drawable of that name exists, so such entries carry
      // flagResId 0.
      int flagResId = AvaCarApp.getInstance().getResources().getIdentifier("flag_" + countryCode.toLowerCase(), "drawable", AvaCarApp.getInstance().getPackageName());
      String displayName = getCountryName(countryCode);

      list.add(new CountryCodeEntry(dialCode, countryCode, flagResId, displayName));
    }
    // Sorting happens before filtering, and removal keeps order, so the filtered country list
    // stays sorted.
    sortByName(list);
  }

}
