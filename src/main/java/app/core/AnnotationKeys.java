package app.core;

/**
 * Names of annotations that declaration filters look for.
 */
public final class AnnotationKeys {
    private static final FqName EXCLUDED_KEY = new FqName("kotlin.internal.PlatformDependent");

    private AnnotationKeys() {
    }

    /**
     * The annotation that marks a member as platform dependent, which a filter leaves out.
     */
    public static FqName getExcludedKey() {
        return EXCLUDED_KEY;
    }
}
