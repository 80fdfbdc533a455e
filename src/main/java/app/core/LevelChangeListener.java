package app.core;

/**
 * Hears from ScoreManager when points are recorded and when they move the driver to another level.
 */
public interface LevelChangeListener {
    void onLevelChanged(ChallengeLevel previousLevel, ChallengeLevel newLevel);

    default void onScoreChanged(Achievement score) { }
}
