package app.core;

/**
 * A resolved parameter value; create makes one from the parameter's own name.
 */
public final class ResolvedValue {
    private final String value;

    private ResolvedValue(String value) {
        this.value = value;
    }

    public static ResolvedValue create(String value) {
        return new ResolvedValue(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
