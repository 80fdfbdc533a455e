package app.core;

import app.core.L0rNl3Zoee;

/**
 * Each call asks the owner again, using its current key and default.
 */
final class DeferredValue extends LambdaBase<Object> implements L0rNl3Zoee<Object> {
    final DeferredOwner owner;

    DeferredValue(DeferredOwner owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object oATsNxZSRt() {
        return this.owner.resolve(this.owner.getKey(), this.owner.getDefault());
    }
}
