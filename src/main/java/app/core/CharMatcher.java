package app.core;

/**
 * Character comparison helpers.
 */
class CharMatcher extends StringMatcherBase {

    /**
     * Checks whether two characters are equal, optionally ignoring case.
     * 
     * @param c1 first character to compare
     * @param c2 second character to compare
     * @param ignoreCase whether to ignore case
     * @return true if characters compare equal, false otherwise
     */
    public static final boolean charMatches(char c1, char c2, boolean ignoreCase) {
        if (c1 == c2) {
            return true;
        }

        if (!ignoreCase) {
            return false;
        }

        // Compares both the upper-case and the lower-case mappings, as String.regionMatches does,
        // because some characters match in only one of the two forms.
        char upper1 = Character.toUpperCase(c1);
        char upper2 = Character.toUpperCase(c2);
        boolean upperEqual = upper1 == upper2;
        boolean lowerEqual = Character.toLowerCase(upper1) == Character.toLowerCase(upper2);
        return (upperEqual || lowerEqual);
    }
}
