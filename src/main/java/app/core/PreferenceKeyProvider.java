/*
 * Abstract record store for PreferenceRecord entries, whose path prefix is fixed to "pr_code".
 */
package app.core;

public abstract class PreferenceKeyProvider extends RecordStore<PreferenceRecord> {
    @Override
    protected String getPathPrefix() {
        return "pr_code";
    }
}
