package app.core;

/**
 * Listener registered with a suggestion provider.
 */
public interface SuggestionListener {
}
