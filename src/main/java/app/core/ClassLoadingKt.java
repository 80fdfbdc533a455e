/*
 * Loads a named class through the given loader without initializing it; null if not found.
 */
package app.core;

public final class ClassLoadingKt {
    public static final Class<?> loadClassOrNull(ClassLoader loadClassOrNull, String fqName) {
        try {
            return Class.forName(fqName, false, loadClassOrNull);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
