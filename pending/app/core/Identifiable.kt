package app.core;

/**
 * The id is a long and can be reassigned after construction.
 */
public interface Identifiable {
    long getId();

    void setId(long id);
}
