/*
 * Looks up a value by parameter name. empty() gives a resolver that never finds anything, and
 * resolveOrDefault falls back to ResolvedValue.create with the name.
 */
package app.core;

public abstract class Resolver {

    public static Resolver empty() {
        return new Resolver() {
            @Override
            public ResolvedValue resolve(String input) {
                return null;
            }
        };
    }

    public abstract ResolvedValue resolve(String paramName);

    public final ResolvedValue resolveOrDefault(String paramName) {
        ResolvedValue result = resolve(paramName);
        return result != null ? result : ResolvedValue.create(paramName);
    }
}
