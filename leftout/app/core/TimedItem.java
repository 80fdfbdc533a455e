package app.core;

/**
 * A SqlBinder that also exposes a timestamp and a kind code.
 */
public interface TimedItem extends SqlBinder {
    long getTimestamp();

    int getKind();
}
