package app.core;

public abstract class ScoreRule {
    public final int lowerBound;
    public final int upperBound;

    /**
     * Bounds are stored as given; no ordering between them is enforced.
     */
    public ScoreRule(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Applies this {@link ScoreRule} to the supplied {@link ScoreTarget}.
     * @param target the target
     */
    public abstract void apply(ScoreTarget target);
}
