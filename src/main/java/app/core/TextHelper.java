/*
 * Static text utilities for the Android app: trimming and blank checks, one string per language,
 * number and address formatting, link restyling, and a small markup pass. formatRichText applies
 * the three pattern tables in order on one SpannableStringBuilder: line-break tags are rewritten
 * first, then image placeholders get image spans, then b and i tags become styled, sized and
 * optionally coloured spans. Most helpers reach resources, fonts or the chosen language through
 * the AvaCarApp singleton, so they need that instance to exist.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Address;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
    /**
     * Keys are regular expressions compiled in formatRichText; each value replaces every match.
     */
    private static final Map<String, String> lineBreakReplacements =
            Collections.unmodifiableMap(
                    new HashMap<String, String>() {{
                        put("<br />", "\n\n");
                    }});

    /**
     * Keys are regular expressions; each match is covered by an ImageSpan of the mapped drawable.
     */
    private static final Map<String, Integer> imagePatterns =
            Collections.unmodifiableMap(
                    new HashMap<String, Integer>() {{
                        put("\\[%\\]", R.drawable.mychallenges_birthday_beetleintext);
                    }});

    /**
     * The typefaces are read once, when this class initializes; an entry whose value is still null
     * then is skipped by formatRichText.
     */
    private static final Map<String, Typeface> styleTypefaces =
            Collections.unmodifiableMap(
                    new HashMap<String, Typeface>() {{
                        put("b", AvaCarApp.textBold);
                        put("i", AvaCarApp.textItalicAlt);
                    }});

    private static final Language defaultLanguage = Language.German;

    /**
     * A URL span that keeps click handling but draws its text without an underline.
     */
    private static class LinkSpan extends URLSpan {
        public LinkSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs after super so it turns off the underline that the base link style sets.
            ds.setUnderlineText(false);
        }
    }

    public static String normalize(String value) {
        if (value == null) {
            return null;
        }
        // trim only strips characters up to U+0020, so a non-breaking space survives it and needs
        // the check below.
        String result = value.trim();
        // a lone NBSP or '[empty]' counts as an empty string
        if ((value.length() == 1 && value.charAt(0) == '\u00A0')
                || value.equalsIgnoreCase("[empty]")) {
            result = "";
        }
        return result;
    }

    /**
     * Only null or zero length counts as empty here, so "  " has text, unlike in isBlank.
     */
    public static boolean hasText(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * True for null, whitespace only, a lone non-breaking space, or "[empty]" in any case.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        s = normalize(s);
        return s == null || s.isEmpty();
    }

    /**
     * Returns one string per Language value, in enum order, each resolved through a context built
     * for that language's locale.
     */
    public static List<String> getLocalizedStrings(int resId) {
        Context current = AvaCarApp.getInstance();
        Language[] languages = Language.values();
        List<String> result = new ArrayList<String>(languages.length);

        for (Language lang : languages) {
            String[] localeTag = lang.getLocaleTag().split("-");
            // The locale tag must contain '-', as in "de-DE", or this index throws.
            Locale locale = new Locale(localeTag[0], localeTag[1]);

            Configuration conf = current.getResources().getConfiguration();
            // Works on a copy so the configuration held by the app's resources is left unchanged.
            conf = new Configuration(conf);
            conf.setLocale(locale);

            Context localizedContext = current.createConfigurationContext(conf);
            result.add(localizedContext.getString(resId));
        }
        return result;
    }

    /**
     * Turns "color:blue;x:y" into {color=blue, x=y}; a later duplicate key wins, and a pair
     * without ':' throws at kv[1].
     */
    private static Map<String, String> parseAttributes(CharSequence str) {
        Map<String, String> kvp = new HashMap<String, String>();
        String[] pairs = String.valueOf(str).split(";");
        for (String pair : pairs) {
            String[] kv = pair.split(":");
            kvp.put(kv[0], kv[1]);
        }
        return kvp;
    }

    /**
     * fromHtml parses tags and entities; toString drops the resulting spans and keeps only the
     * plain text.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Returns a resolved colour value, not a resource id: "blue" gives the primary blue, and any
     * other name gives dark grey.
     */
    private static int colorFromName(String colorName) {
        int color = 0;
        switch (colorName) {
            case "blue":
                color = R.color.vwPrimaryBlue;
                break;
            default:
                color = R.color.vwTextDarkGrey;
                break;
        }
        return AvaCarApp.getInstance().getResources().getColor(color);
    }

    /**
     * For n = 1 or -1 the first id is chosen; 0, 2 or -5 choose the second.
     */
    public static int pluralChoice(int n, int id1, int id2) {
        if (Math.abs(n) == 1) {
            return id1;
        } else {
            return id2;
        }
    }

    public static SpannableStringBuilder formatRichText(CharSequence input, float defaultTextSizePx) {
        if (input == null) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder result = new SpannableStringBuilder(input);

        for (Map.Entry<String, String> entry : lineBreakReplacements.entrySet()) {
            Pattern pattern = Pattern.compile(entry.getKey());
            // The matcher is rebuilt after each replace because the edit changes the text; a value
            // that matched its own key would keep this loop from ending.
            while (true) {
                Matcher m = pattern.matcher(result);
                if (!m.find()) {
                    break;
                }
                result.replace(m.start(), m.end(), entry.getValue());
            }
        }

        for (Map.Entry<String, Integer> entry : imagePatterns.entrySet()) {
            int drawableId = entry.getValue();
            Pattern pattern = Pattern.compile(entry.getKey());
            Matcher m = pattern.matcher(result);

            // setSpan leaves the text unchanged, so one matcher can walk all matches.
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                result.setSpan(
                        new ImageSpan(AvaCarApp.getInstance(), drawableId),
                        start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        for (Map.Entry<String, Typeface> entry : styleTypefaces.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            String token = entry.getKey();
            // For <b style="color:blue">Hi</b>, group 2 is "color:blue" and group 3 is "Hi"; the
            // lazy .+? ends at the first closing tag, and since '.' skips newlines, a tag
            // enclosing a line break is left as is.
            Pattern pattern = Pattern.compile("<" + token + "\\s*([\\w\\s]*=\\s*\\\"?([\\w:;]*)\\\"?)?>(.+?)<\\/" + token + ">");

            while (true) {
                // Matching restarts from the top because the replace below shortens the text.
                Matcher m = pattern.matcher(result);
                if (!m.find()) {
                    break;
                }
                int start = m.start();
                int end = m.end();

                String attrStr = m.group(2);
                String text = m.group(3);

                if (attrStr != null && !attrStr.isEmpty()) {
                    Map<String, String> attrs = parseAttributes(attrStr);
                    // Only a "color" attribute has an effect; other names are parsed and ignored.
                    for (Map.Entry<String, String> pair : attrs.entrySet()) {
                        String attrName = pair.getKey();
                        String attrVal = pair.getValue();

                        if (attrName.equalsIgnoreCase("color")) {
                            int colorResId = colorFromName(attrVal);
                            result.setSpan(
                                    new ForegroundColorSpan(colorResId),
                                    start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // The style flag of the typeface is applied, for example Typeface.BOLD, not the
                // typeface object itself.
                result.setSpan(
                        new StyleSpan(entry.getValue().getStyle()),
                        start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                result.setSpan(
                        new AbsoluteSizeSpan((int) defaultTextSizePx - 1),
                        start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The spans were set over the whole tag range; this swaps that range for the inner
                // text alone.
                result.replace(start, end, text);
            }
        }

        return result;
    }

    public static String formatNumber(int value) {
        // The grouping separator follows the chosen language, so 1234567 reads "1.234.567" under a
        // German tag and "1,234,567" under an English one.
        return String.format(
                Locale.forLanguageTag(AvaCarApp.getChosenLanguage().getLanguageCode()),
                "%,d", value);
    }

    public static String formatAddress(Address address) {
        if (address == null) {
            return AvaCarApp.getInstance().getString(R.string.address_not_loaded);
        }
        String houseNumber = address.getSubThoroughfare();
        houseNumber = houseNumber == null ? "" : houseNumber;
        String street = address.getThoroughfare();
        street = street == null ? "" : street;
        String zip = address.getPostalCode();
        zip = zip == null ? "" : zip;
        String city = address.getLocality();
        city = city == null ? "" : city;
        // Missing parts become empty, and the space is added only after a non-empty street or zip:
        // street "Main St", number "5", zip "10115", city "Berlin" give "Main St 5\n10115 Berlin",
        // and all null gives "\n".
        return street + (street.isEmpty() ? "" : " ") + houseNumber + "\n" +
                zip + (zip.isEmpty() ? "" : " ") + city;
    }

    public static void stripLinkUnderlines(TextView textView) {
        if (textView == null) {
            return;
        }

        Spannable s = new SpannableString(textView.getText());

        // LinkSpan is itself a URLSpan, so links already converted are found and wrapped again.
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Each new span keeps the old span's URL and its exact range.
            s.setSpan(new LinkSpan(span.getURL()), start, end, 0);
        }
        textView.setText(s);
    }
}
