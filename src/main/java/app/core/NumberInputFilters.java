/*
 * Provides two shared filters for numeric text fields: one accepts only digits plus at most one
 * decimal separator, either '.' or ',', and the other caps the text at 10 characters.
 */
package app.core;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberInputFilters {
    public static final InputFilter decimalFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // This checks the whole existing text and ignores dstart and dend, so replacing a
            // selection that holds the separator still blocks a new one.
            boolean contains = containsSeparator(dest);
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) && !isSeparator(source.charAt(i))) {
                    // Returning "" drops the entire insertion, not just the offending character.
                    return "";
                }
                if (isSeparator(source.charAt(i)) && contains) {
                    return "";
                }
            }
            // Returning null keeps the typed source as it is.
            return null;
        }

        private boolean isSeparator(char a) {
            if (a == '.' || a == ',') {
                return true;
            }
            return false;
        }

        private boolean containsSeparator(Spanned source) {
            for (int i = 0; i < source.length(); i++) {
                if (isSeparator(source.charAt(i))) {
                    return true;
                }
            }
            return false;
        }
    };
    public static final InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(10);
}
