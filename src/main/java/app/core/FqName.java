package app.core;

/**
 * A dot-separated qualified name; the empty name is the root package.
 */
public final class FqName {
    private final String name;

    public FqName(String name) {
        this.name = name;
    }

    public String asString() {
        return name;
    }

    public boolean isRoot() {
        return name.isEmpty();
    }

    @Override
    public String toString() {
        return name;
    }
}
