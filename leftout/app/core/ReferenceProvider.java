/*
 * Zero-argument function whose invoke makes a new LazyHolder.Holder around the LazyHolder given to
 * the constructor, on every call.
 */
package app.core;

final class ReferenceProvider extends LambdaImpl<LazyHolder.Holder<Object>> implements ValueHolder<LazyHolder.Holder<Object>> {
    final LazyHolder parent;

    ReferenceProvider(LazyHolder lazyHolder) {
        super(0);
        this.parent = lazyHolder;
    }

    @Override
    public final LazyHolder.Holder<Object> invoke() {
        return new LazyHolder.Holder<>(this.parent);
    }
}
