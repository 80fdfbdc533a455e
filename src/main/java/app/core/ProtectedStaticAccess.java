/*
 * Singleton visibility registered as "protected_static". unwrap maps it to the plain Protected
 * visibility, and its display name adds a marker comment.
 */
package app.core;

public final class ProtectedStaticAccess extends NamedVisibility {
    public static final ProtectedStaticAccess INSTANCE = new ProtectedStaticAccess();

    private ProtectedStaticAccess() {
        super("protected_static", true);
    }

    @Override
    public NamedVisibility unwrap() {
        return VisibilityComparator.Protected.INSTANCE;
    }

    @Override
    public String getName() {
        return "protected/*protected static*/";
    }
}
