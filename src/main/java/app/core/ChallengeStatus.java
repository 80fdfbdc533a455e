/*
 * Extends ResultSource with a data source plus empty, loading and unlocked flags.
 */
package app.core;

public interface ChallengeStatus extends ResultSource {
    ValueWrapper<?> getDataSource();

    boolean isEmpty();

    boolean isLoading();

    boolean isUnlocked();
}
