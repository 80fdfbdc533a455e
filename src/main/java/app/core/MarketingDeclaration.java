package app.core;

/**
 * The marketing consent declaration the backend returns for a language and country: its text
 * and disclaimer.
 */
public class MarketingDeclaration {
    private String text;
    private String disclaimer;

    public String getText() {
        return text;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
