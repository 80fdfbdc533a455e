package app.core;

/**
 * Combines ValueHolder2 and Matcher2, re-declaring getValue and adding setValue.
 */
public interface MutableValue<T> extends ValueHolder2<T>, Matcher2<T> {

    @Override
    T getValue();

    void setValue(T t);
}
