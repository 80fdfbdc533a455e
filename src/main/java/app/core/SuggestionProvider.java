/*
 * Supplies string suggestions for a given input and accepts a listener registration.
 */
package app.core;

import java.util.List;

public interface SuggestionProvider {
    void registerListener(SuggestionListener listener);

    List<String> getSuggestions(String input);
}
