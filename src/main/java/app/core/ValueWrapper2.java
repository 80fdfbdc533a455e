/*
 * Abstract ValueWrapper subtype that only hands its value to the superclass constructor.
 */
package app.core;

public abstract class ValueWrapper2<T> extends ValueWrapper<T> {
    protected ValueWrapper2(T t) {
        super(t);
    }
}
