package app.core;

import java.util.regex.Pattern;

/**
 * Tells whether a text contains a match of a regular expression.
 */
public final class PatternMatcher {
    private final Pattern pattern;

    public PatternMatcher(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean matches(String text) {
        return text != null && pattern.matcher(text).find();
    }
}
