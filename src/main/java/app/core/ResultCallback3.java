package app.core;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface ResultCallback3 {
    void onResult(Place2 place);
}
