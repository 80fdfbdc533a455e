package app.core;

/**
 * Holds a name and a value string, both fixed at construction and never checked for null.
 */
public class StringPair {
    public final String name;
    public final String value;

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
