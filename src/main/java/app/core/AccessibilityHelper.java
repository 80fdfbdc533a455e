/*
 * Static helpers that turn raw or localized strings into styled, clickable Android text, and that
 * format numbers and addresses. The main path is applyMarkup, which runs fixed passes over one
 * SpannableStringBuilder in this order: literal replacements, inline icons, style tags, font tags,
 * then list tags. Each tag pass attaches spans over the whole match and then deletes the tag
 * characters. The link setters run Linkify on a TextView, then call refreshLinks, which swaps
 * every URLSpan for an underline-free subclass. Translation helpers wrap a context per language
 * and turn lookup failures into TranslationException.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.ConnectionToolbarActivity.TypefaceSpan;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.vwconnect.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

import kotlin.Triple;

public class AccessibilityHelper {
    /**
     * Anchored at both ends without MULTILINE, so when Linkify scans a text with it, it matches
     * only if the whole text is phone-like. That means an optional bracketed or plus-prefixed
     * number, then only digits, underscores, hyphens, spaces and parentheses, e.g. "+49 (0)
     * 30-123".
     */
    public static final Pattern phonePattern = Pattern.compile("^(\\(?\\+?[0-9]*\\)?)?[0-9_\\- \\(\\)]*$");
    /**
     * Keys are compiled as regular expressions in applyMarkup, so they must stay valid patterns.
     * Each match is replaced by the value as literal text.
     */
    private static final Map<String, String> replacements = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("<br />", "\n\n");
        }
    });
    /**
     * Keys are regular expressions for bracket placeholders. In each Triple, first is the drawable
     * resource, second is passed to ChallengeIconLoader.getDimension for the height, and third for
     * the width.
     */
    private static final Map<String, Triple<Integer, Integer, Integer>> iconMap = Collections.unmodifiableMap(new HashMap<String, Triple<Integer, Integer, Integer>>() {
        {
            put("\\[%\\]", new Triple<>(R.drawable.mychallenges_birthday_beetleintext, 0, 0));
            put("\\[%info]", new Triple<>(R.drawable.miniicons_info, 0, 0));
            put("\\[%y\\]", new Triple<>(R.drawable.insurance_miniicon_true, 0, 0));
            put("\\[%n\\]", new Triple<>(R.drawable.insurance_miniicon_false, 0, 0));
        }
    });
    /**
     * Providers read the AvaCarApp typeface fields only when applyMarkup calls them, not when this
     * map is built.
     */
    private static final Map<String, TypefaceProvider> fontMap = Collections.unmodifiableMap(new HashMap<String, TypefaceProvider>() {
        {
            put("b", (TypefaceProvider) new TypefaceProvider() {
                @Override
                public final Typeface getTypeface() {
                    return AvaCarApp.textBold;
                }
            });
            put("i", (TypefaceProvider) new TypefaceProvider() {
                @Override
                public final Typeface getTypeface() {
                    return AvaCarApp.textItalic;
                }
            });
            put("hb", (TypefaceProvider) new TypefaceProvider() {
                @Override
                public final Typeface getTypeface() {
                    return AvaCarApp.headBold;
                }
            });
            put("hl", (TypefaceProvider) new TypefaceProvider() {
                @Override
                public final Typeface getTypeface() {
                    return AvaCarApp.headLight;
                }
            });
            put("hr", (TypefaceProvider) new TypefaceProvider() {
                @Override
                public final Typeface getTypeface() {
                    return AvaCarApp.headRegular;
                }
            });
        }
    });
    /**
     * Tag name to style resource; applyMarkup applies it as a TextAppearanceSpan and, if the style
     * names a font resource, also as a TypefaceSpan.
     */
    private static final Map<String, Integer> styleMap = Collections.unmodifiableMap(new HashMap<String, Integer>() {
        {
            put("vwh", R.style.HeaderText_Light_Widget);
            put("run", R.style.RunningText);
        }
    });
    /**
     * The value selects the list treatment; applyMarkup acts only on "BULLET_INDENTATION".
     */
    private static final Map<String, String> listStyleMap = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("li", "BULLET_INDENTATION");
        }
    });

    /**
     * Grouping follows the chosen app language's locale, e.g. 1234567 gives "1,234,567" for
     * English and "1.234.567" for German.
     */
    public static String formatThousands(int value) {
        return String.format(Locale.forLanguageTag(AvaCarApp.getChosenLanguage().getIsoLanguageCode()), "%,d", Integer.valueOf(value));
    }

    /**
     * Copies the input with its spans, then replaces each URLSpan with a SafeUrlSpan over the same
     * range. All other spans are kept.
     */
    public static Spanned makeUrlsSafe(CharSequence input) {
        Spannable sp = new SpannableString(input);
        for (URLSpan urlSpan : sp.getSpans(0, sp.length(), URLSpan.class)) {
            int start = sp.getSpanStart(urlSpan);
            int end = sp.getSpanEnd(urlSpan);
            sp.removeSpan(urlSpan);
            sp.setSpan(new SafeUrlSpan(urlSpan.getURL()), start, end, 0);
        }
        return sp;
    }

    /**
     * Mask 1 is Linkify.WEB_URLS. A highlight color of 0 makes the pressed-link background
     * transparent. refreshLinks must run after setText because it reads the text back to swap the
     * spans Linkify just added.
     */
    public static void setLinkedText(TextView target, CharSequence linkedText) {
        Spannable text = new SpannableString(linkedText);
        Linkify.addLinks(text, 1);
        target.setText(text, TextView.BufferType.SPANNABLE);
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.linkColor));
        target.setHighlightColor(0);
        refreshLinks(target);
    }

    /**
     * Always formats with US rules, then swaps the grouping separator for a space, so 1234567
     * becomes "1 234 567" whatever the app language.
     */
    public static String formatGroupedSpaces(int value) {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        decimalFormat.setDecimalFormatSymbols(dfs);
        return decimalFormat.format(value);
    }

    /**
     * True for null, whitespace-only text, a lone non-breaking space, or "[empty]" in any case.
     */
    public static boolean isEmptyText(String text) {
        if (text == null) {
            return true;
        }
        String normalizedText = normalizeText(text);
        return normalizedText == null || normalizedText.isEmpty();
    }

    /**
     * Only null and "" count as empty; whitespace-only text counts as text.
     */
    public static boolean hasText(CharSequence value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Only the exact, case-sensitive name "blue" maps to the primary color; any other name falls
     * back to dark grey.
     */
    private static int colorForName(String name) {
        int colorRes = name.equals("blue") ? R.color.primaryColor : R.color.vwTextDarkGrey;
        return AvaCarApp.getInstance().getResources().getColor(colorRes);
    }

    /**
     * oneRow must be non-null because it is unboxed. Dropping the newline leaves the space that
     * formatAddress puts before it, so "Main St 1 \n10115 Berlin, Germany" becomes "Main St 1
     * 10115 Berlin, Germany".
     */
    public static String formatAddressSingleLine(Address address, Boolean oneRow) {
        String addressString = formatAddressWithCountry(address);
        return oneRow.booleanValue() ? addressString.replace("\n", "") : addressString;
    }

    /**
     * Uses the absolute value, so -1 picks the singular and 0 picks the plural.
     */
    public static int pluralChoice(int n, int singularValue, int pluralValue) {
        return Math.abs(n) == 1 ? singularValue : pluralValue;
    }

    /**
     * Non-Japanese layout is "street number \npostcode city", e.g. "Main St 1 \n10115 Berlin". An
     * empty street or postcode also drops its trailing space, giving "1 \n10115 Berlin". A null
     * address yields the localized "not loaded" text.
     */
    public static String formatAddress(Address address) {
        if (address == null) {
            return AvaCarApp.getInstance().getString(R.string.address_not_loaded);
        }
        String subThoroughfare = address.getSubThoroughfare();
        if (subThoroughfare == null) {
            subThoroughfare = "";
        }
        String thoroughfare = address.getThoroughfare();
        if (thoroughfare == null) {
            thoroughfare = "";
        }
        String postalCode = address.getPostalCode();
        if (postalCode == null) {
            postalCode = "";
        }
        String locality = address.getLocality();
        if (locality == null) {
            locality = "";
        }
        // The country code is compared case-insensitively; a null code never matches.
        if (Country.Japan.getIsoCode().equalsIgnoreCase(address.getCountryCode())) {
            return AddressLookup.formatAddress(address);
        }
        return thoroughfare + (!thoroughfare.isEmpty() ? " " : "") + subThoroughfare + " \n" + postalCode + (!postalCode.isEmpty() ? " " : "") + locality;
    }

    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        String normalized = text.trim();
        // Both special cases test the untrimmed text, so " [empty]" or a padded non-breaking space
        // is not blanked. trim() does not strip char 160, which is why it needs its own check.
        return (text.length() == 1 && text.charAt(0) == 160) || text.equalsIgnoreCase("[empty]") ? "" : normalized;
    }

    /**
     * Null becomes ""; any other text, including whitespace, is returned unchanged.
     */
    public static String orEmpty(String text) {
        return hasText(text) ? text : "";
    }

    /**
     * Unchecked, so callers such as getAllTranslations need not catch it.
     */
    public static class TranslationException extends RuntimeException {
        public TranslationException(String message) {
            super(message);
        }
    }

    /**
     * Looks the string up through a context wrapped to the given language. Any exception from the
     * lookup becomes a TranslationException naming the resource and language.
     */
    public static String getTranslation(int resourceId, Context context, Language language) {
        Context localizedContext = LocaleConfigs.Companion.wrapContext(context, language);
        try {
            return localizedContext.getString(resourceId);
        } catch (Exception e) {
            throw new TranslationException("No translation available for resource " + context.getResources().getResourceName(resourceId) + " in language " + language);
        }
    }

    /**
     * Each "[~text~]" marker, counted in order, is bound to the listener at the same index. Extra
     * listeners are ignored; more markers than listeners throws ArrayIndexOutOfBoundsException.
     * Marker text cannot contain '['. Example: "Read [~terms~] and [~privacy~]" becomes "Read
     * terms and privacy", with spans 5..10 and 15..22.
     */
    public static CharSequence applyClickableText(String localizedStringWithPlaceholder, ClickAction... clickListeners) {
        Matcher matcher = Pattern.compile("\\[~([^\\[]*)~\\]").matcher(localizedStringWithPlaceholder);
        String text = stripMarkers(localizedStringWithPlaceholder);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        int index = 0;
        while (matcher.find()) {
            String clickableText = matcher.group();
            final ClickAction listener = clickListeners[index];
            // Overrides the default link look: primary color and no underline.
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onTap();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(AvaCarApp.getInstance().getResources().getColor(R.color.primaryColor));
                    ds.setUnderlineText(false);
                }
            };
            String clickableTextWithoutMarkers = stripMarkers(clickableText);
            // The span is placed where this marker's text lands once the markers are removed.
            int start = stripMarkers(localizedStringWithPlaceholder.substring(0, matcher.start())).length();
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not pulled into
            // the link.
            spannableStringBuilder.setSpan(span, start, clickableTextWithoutMarkers.length() + start, 33);
            index++;
        }
        return spannableStringBuilder;
    }

    /**
     * Removes every "[~" and "~]" anywhere in the string, paired or not.
     */
    public static String stripMarkers(String localizedStringWithPlaceholder) {
        return localizedStringWithPlaceholder.replace("[~", "").replace("~]", "");
    }

    /**
     * Keeps URLSpan's click handling and link color from super, but drops the underline.
     */
    private static class SafeUrlSpan extends URLSpan {
        public SafeUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns a new builder; null gives an empty one. textSize is used only by the font-tag pass.
     * Because (.+?) does not cross line breaks, a tag pair split by a newline is not matched by
     * any tag pass. This includes newlines produced from "<br />".
     */
    public static SpannableStringBuilder applyMarkup(CharSequence text, float textSize) {
        if (text == null) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // The matcher is rebuilt after each replacement because the builder's length has changed,
        // so each search restarts from the beginning.
        for (Map.Entry<String, String> replaceEntry : replacements.entrySet()) {
            Pattern pattern = Pattern.compile(replaceEntry.getKey());
            Matcher matcher = pattern.matcher(spannableStringBuilder);
            while (true) {
                if (!matcher.find()) {
                    break;
                }
                int start = matcher.start();
                int end = matcher.end();
                spannableStringBuilder.replace(start, end, (CharSequence) replaceEntry.getValue());
                matcher = pattern.matcher(spannableStringBuilder);
            }
        }
        // Icon placeholders keep their characters in the text. The image span covers them, so the
        // drawable is shown in their place. The matcher is not rebuilt because the length does not
        // change.
        for (Map.Entry<String, Triple<Integer, Integer, Integer>> entry : iconMap.entrySet()) {
            AvaCarApp context = AvaCarApp.getInstance();
            int height = ChallengeIconLoader.getDimension(context, entry.getValue().getSecond().intValue());
            int width = ChallengeIconLoader.getDimension(context, entry.getValue().getThird().intValue());
            // If either looked-up size is 0, both fall back to 50 pixels.
            if (height == 0 || width == 0) {
                width = 50;
                height = 50;
            }
            Matcher matcher = Pattern.compile(entry.getKey()).matcher(spannableStringBuilder);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Each match gets its own Drawable instance, so setBounds on one does not affect
                // another.
                Drawable d = AvaCarApp.getInstance().getResources().getDrawable(entry.getValue().getFirst().intValue());
                d.setBounds(0, 0, width, height);
                CachedDrawableSpan span = new CachedDrawableSpan(d, 1);
                spannableStringBuilder.setSpan(span, start, end, 18);
            }
        }
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE. Spans cover the full tag first, then the tag
        // characters are cut out, leaving the spans on the inner text.
        for (Map.Entry<String, Integer> styleEntry : styleMap.entrySet()) {
            if (styleEntry.getKey() != null && styleEntry.getValue() != null) {
                String startTag = "<" + styleEntry.getKey() + ">";
                String endTag = "<\\/" + styleEntry.getKey() + ">";
                Pattern p = Pattern.compile(startTag + "(.+?)" + endTag);
                Matcher match = p.matcher(spannableStringBuilder);
                while (match.find()) {
                    int start = match.start();
                    int end = match.end();
                    spannableStringBuilder.setSpan(new TextAppearanceSpan(AvaCarApp.getInstance(), styleEntry.getValue().intValue()), start, end, 18);
                    // Reads one attribute of the style as a resource id; -1 means the style does
                    // not set it.
                    TypedArray ta = AvaCarApp.getInstance().obtainStyledAttributes(styleEntry.getValue().intValue(), new int[]{16843692});
                    try {
                        int id = ta.getResourceId(0, -1);
                        if (id != -1) {
                            spannableStringBuilder.setSpan(new TypefaceSpan(ResourcesCompat.getFont(AvaCarApp.getInstance(), id)), start, end, 18);
                        }
                        // The start tag is removed first, so the end tag's offsets are shifted
                        // left by the start tag's length.
                        spannableStringBuilder.replace(start, startTag.length() + start, "");
                        // endTag carries a regex escape backslash that is not in the text, hence the +1
                        spannableStringBuilder.replace((end - startTag.length()) - endTag.length() + 1, end - startTag.length(), "");
                        // Offsets from the old match are now stale, so the search restarts on the
                        // shortened text.
                        match = p.matcher(spannableStringBuilder);
                    } finally {
                        // In finally, so the TypedArray is returned even if loading the font
                        // throws.
                        ta.recycle();
                    }
                }
            }
        }
        // Accepts an optional attribute whose value is a params string, e.g. <hb
        // s="color:blue">Go</hb> becomes "Go" in headBold, primary color, sized textSize - 1. The
        // name before '=' is ignored.
        for (Map.Entry<String, TypefaceProvider> fontEntry : fontMap.entrySet()) {
            if (!(fontEntry.getKey() == null || fontEntry.getValue() == null)) {
                String key = fontEntry.getKey();
                Pattern p = Pattern.compile("<" + key + "\\s*([\\w\\s]*=\\s*\\\"?([\\w:;]*)\\\"?)?>(.+?)<\\/" + key + ">");
                Matcher match = p.matcher(spannableStringBuilder);
                while (match.find()) {
                    int start = match.start();
                    int end = match.end();
                    String attribute = match.group(2);
                    String inner = match.group(3);
                    if (attribute != null && !attribute.isEmpty()) {
                        // Only a "color" param, matched case-insensitively, has an effect; other
                        // params are parsed and skipped.
                        for (Map.Entry<String, String> e : parseParams(attribute).entrySet()) {
                            String name = e.getKey();
                            String value = e.getValue();
                            if (name.equalsIgnoreCase("color")) {
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(colorForName(value)), start, end, 18);
                            }
                        }
                    }
                    spannableStringBuilder.setSpan(new TypefaceSpan(fontEntry.getValue().getTypeface()), start, end, 18);
                    // AbsoluteSizeSpan with an int is in pixels; textSize 16.7 gives (int) 16 - 1
                    // = 15.
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(((int) textSize) - 1), start, end, 18);
                    // Replaces the whole tag with its inner text, then rebuilds the matcher
                    // because the offsets moved. Tags of other keys inside the inner text stay for
                    // their own pass.
                    spannableStringBuilder.replace(start, end, (CharSequence) inner);
                    match = p.matcher(spannableStringBuilder);
                }
            }
        }
        for (Map.Entry<String, String> listStyleEntry : listStyleMap.entrySet()) {
            if (listStyleEntry.getKey() != null && listStyleEntry.getValue() != null) {
                String key = listStyleEntry.getKey();
                String startTag = "<" + listStyleEntry.getKey() + ">";
                String endTag = "<\\/" + listStyleEntry.getKey() + ">";
                Pattern p = Pattern.compile("<" + key + "\\s*([\\w\\s]*=\\s*\\\"?([\\w:;]*)\\\"?)?>(.+?)<\\/" + key + ">");
                Matcher match = p.matcher(spannableStringBuilder);
                while (match.find()) {
                    int start = match.start();
                    int end = match.end();
                    // Other values leave the tags in place, and the search continues past the
                    // match.
                    if (listStyleEntry.getValue().equals("BULLET_INDENTATION")) {
                        // The bullet gap comes from a dimension resource in pixels.
                        BulletSpan bulletSpan = new BulletSpan(AvaCarApp.getInstance().getResources().getDimensionPixelSize(R.dimen.bullet_to_paragraph_margin));
                        spannableStringBuilder.setSpan(bulletSpan, start, end, 18);
                        spannableStringBuilder.replace(start, startTag.length() + start, "");
                        // Same offset arithmetic as the style pass: "<li>x</li>" gives end 10,
                        // and once "<li>" is dropped the end tag starts at 10 - 4 - 6 + 1 = 1.
                        spannableStringBuilder.replace((end - startTag.length()) - endTag.length() + 1, end - startTag.length(), "");
                        match = p.matcher(spannableStringBuilder);
                    }
                }
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Callback for one clickable marker in applyClickableText.
     */
    public interface ClickAction {
        void onTap();
    }

    /**
     * Package-private supplier used by fontMap so typefaces are read at markup time.
     */
    interface TypefaceProvider {
        Typeface getTypeface();
    }

    /**
     * A null target is ignored. The text is replaced with a copy whose URLSpans draw without
     * underline.
     */
    public static void refreshLinks(TextView target) {
        if (target != null) {
            target.setText(makeUrlsSafe(target.getText()));
        }
    }

    /**
     * Flag 0 is FROM_HTML_MODE_LEGACY. Only plain text is returned, so tags and link targets are
     * dropped.
     */
    public static String fromHtml(String html) {
        return HtmlCompat.fromHtml(html, 0).toString();
    }

    /**
     * Mask 11 is WEB_URLS | EMAIL_ADDRESSES | MAP_ADDRESSES, i.e. every Linkify type except phone
     * numbers.
     */
    public static void setWebLinks(TextView target, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        Linkify.addLinks(spannable, 11);
        target.setText(spannable, TextView.BufferType.SPANNABLE);
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.linkColor));
        target.setHighlightColor(0);
        refreshLinks(target);
    }

    /**
     * Mask 15 is Linkify.ALL. phonePattern then adds "tel:" links on top of those.
     */
    public static void setAllLinks(TextView target, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        Linkify.addLinks(spannable, 15);
        Linkify.addLinks(spannable, phonePattern, "tel:");
        target.setText(spannable, TextView.BufferType.SPANNABLE);
        target.setText(spannable);
        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.linkColor));
        target.setHighlightColor(0);
        refreshLinks(target);
    }

    /**
     * Applies the same link color and transparent highlight as the link setters, without touching
     * the text.
     */
    public static void applyLinkStyle(TextView target) {
        target.setLinkTextColor(AvaCarApp.getInstance().getResources().getColor(R.color.linkColor));
        target.setHighlightColor(0);
    }

    /**
     * Returns the first Patterns.WEB_URL match, or "" when there is none; text must be non-null.
     */
    public static String extractFirstUrl(String text) {
        List<String> urls = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return !urls.isEmpty() ? urls.get(0) : "";
    }

    /**
     * Linkify.addLinks with a mask clears existing URLSpans, so the anchors from the HTML are
     * recorded first and put back afterwards. Both kinds of link then pass through makeUrlsSafe.
     */
    public static Spanned fromHtmlLinked(String multiline) {
        SpannableString ss = new SpannableString(HtmlCompat.fromHtml(multiline, 0));
        URLSpan[] htmlLinks = ss.getSpans(0, ss.length(), URLSpan.class);
        int[] htmlStarts = new int[htmlLinks.length];
        int[] htmlEnds = new int[htmlLinks.length];
        for (int i = 0; i < htmlLinks.length; i++) {
            htmlStarts[i] = ss.getSpanStart(htmlLinks[i]);
            htmlEnds[i] = ss.getSpanEnd(htmlLinks[i]);
        }
        Linkify.addLinks(ss, 15);
        for (int i = 0; i < htmlLinks.length; i++) {
            ss.setSpan(htmlLinks[i], htmlStarts[i], htmlEnds[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return makeUrlsSafe(ss);
    }

    /**
     * For any non-Japanese address this appends ", " and the country name. A null address gives
     * the "not loaded" text followed by ", ".
     */
    public static String formatAddressWithCountry(Address address) {
        String countryCode = address != null ? address.getCountryCode() : null;
        if (address == null || !Country.Japan.getIsoCode().equalsIgnoreCase(countryCode)) {
            return formatAddress(address) + ", " + (address != null ? address.getCountryName() : "");
        }
        return AddressLookup.formatAddress(address);
    }

    /**
     * One entry per available language, in the order getAvailableLanguages returns them; empty
     * results are skipped. A language with no translation throws TranslationException and aborts
     * the whole list.
     */
    public static List<String> getAllTranslations(int resourceId) {
        List<String> result = new ArrayList<>();
        AvaCarApp context = AvaCarApp.getInstance();
        for (Language language : Language.getAvailableLanguages()) {
            String localText = getTranslation(resourceId, context, language);
            if (hasText(localText)) {
                result.add(localText);
            }
        }
        return result;
    }

    /**
     * Splits on ';' then ':'. "color:blue;x" gives {color=blue}; parts without ':' are skipped,
     * only the first two pieces are used, and a later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> parseParams(CharSequence text) {
        Map<String, String> map = new HashMap<>();
        for (String part : String.valueOf(text).split(";")) {
            String[] parts = part.split(":");
            if (parts.length < 2) {
                continue;
            }
            map.put(parts[0], parts[1]);
        }
        return map;
    }
}
