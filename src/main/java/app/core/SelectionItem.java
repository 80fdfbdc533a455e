package app.core;

/**
 * One entry of a profile choice list (salutation, academic title, country dialing code): the
 * value stored in the profile, the dialing code, the label shown, the key name and an optional
 * icon. A stored value in a display text is replaced by the label.
 */
public class SelectionItem {
    private final String value;
    private final String dialingCode;
    private final String label;
    private final String name;
    private final int iconRes;

    public SelectionItem(String value, String dialingCode, String label, String name) {
        this(value, dialingCode, label, name, 0);
    }

    public SelectionItem(String value, String dialingCode, String label, String name, int iconRes) {
        this.value = value;
        this.dialingCode = dialingCode;
        this.label = label;
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getValue() {
        return value;
    }

    public String getDialingCode() {
        return dialingCode;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getPattern() {
        return value;
    }

    public String getReplacement() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
