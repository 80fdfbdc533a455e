/*
 * Abstract holder of one final value. Subclasses supply convert, while equals, hashCode and
 * toString all depend only on the wrapped value.
 */
package app.core;

public abstract class ValueWrapper<T> {
    private final T value;

    public ValueWrapper(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    public abstract ActionResult convert(ActionContext actionContext);

    /**
     * Any two ValueWrapper instances with equal values are equal, even across different
     * subclasses, and two null values count as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            T ownValue = getValue();
            ValueWrapper otherWrapper = other instanceof ValueWrapper ? (ValueWrapper) other : null;
            if (otherWrapper == null || !kotlin.jvm.internal.Intrinsics.areEqual(ownValue, otherWrapper.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null value hashes to 0, which keeps hashing consistent with equals treating two nulls as
     * equal.
     */
    @Override
    public int hashCode() {
        T value = getValue();
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
