/*
 * A zero-argument function that, on each call, asks its owner to resolve the owner's current key
 * with the owner's default.
 */
package app.core;

import kotlin.jvm.functions.Function0;

final class DeferredValue extends LambdaBase<Object> implements Function0<Object> {
    final DeferredOwner owner;

    DeferredValue(DeferredOwner owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return this.owner.resolve(this.owner.getKey(), this.owner.getDefault());
    }
}
