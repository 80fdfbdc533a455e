/*
 * Computes its value on the first getValue by running the initializer once, then keeps the result
 * and drops the initializer. The UninitializedValue sentinel marks the unset state, so null can be
 * a computed value.
 */
package app.core;

import java.io.Serializable;

public final class LazyValue<T> implements Lazy<T>, Serializable {
    private Function0<? extends T> initializer;
    private Object value;

    public LazyValue(Function0<? extends T> initializer) {
        Intrinsics.checkParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
    }

    public boolean isInitialized() {
        return value != UninitializedValue.INSTANCE;
    }

    @Override
    public T getValue() {
        if (value == UninitializedValue.INSTANCE) {
            Function0<? extends T> function0 = initializer;
            Intrinsics.checkNotNullValue(function0);
            value = function0.invoke();
            initializer = null;
        }
        return (T) value;
    }

    @Override
    public String toString() {
        // Checking isInitialized first keeps toString from running the initializer.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
