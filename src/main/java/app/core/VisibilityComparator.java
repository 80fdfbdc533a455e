package app.core;

/**
 * Orders visibilities. Only a visibility and itself (after unwrapping) have a known order; any
 * other pair gives null.
 */
public final class VisibilityComparator {
    public static final VisibilityComparator INSTANCE = new VisibilityComparator();

    private VisibilityComparator() {
    }

    public Integer compare(NamedVisibility first, NamedVisibility second) {
        return first.unwrap() == second.unwrap() ? Integer.valueOf(0) : null;
    }

    /**
     * The public visibility.
     */
    public static final class Public extends NamedVisibility {
        public static final Public INSTANCE = new Public();

        private Public() {
            super("public", true);
        }
    }

    /**
     * The protected visibility.
     */
    public static final class Protected extends NamedVisibility {
        public static final Protected INSTANCE = new Protected();

        private Protected() {
            super("protected", true);
        }
    }
}
