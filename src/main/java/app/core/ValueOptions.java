/*
 * Exposes an enabled flag, config and schema, and derives options from a KotlinTypeRefiner.
 */
package app.core;

public interface ValueOptions extends BaseOptions {
    boolean isEnabled();

    ActionResult getConfig();

    VarianceKind getSchema();

    ValueOptions withOptions(KotlinTypeRefiner options);
}
