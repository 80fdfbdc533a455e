/*
 * Adapts a ValueHolder2 to Flow by passing both getValue and collect straight to the wrapped
 * delegate. The Job given to the constructor is stored, but neither method reads it.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

final class ValueFlowWrapper<T> implements ValueHolder2<T>, Flow<T> {
    private final Job context;
    private final ValueHolder2<T> delegate;

    public ValueFlowWrapper(ValueHolder2<? extends  T> delegate, Job context) {

        this.context = context;
        // Unchecked cast from ? extends T to T; getValue and collect only hand values out, never
        // take them in.
        this.delegate = (ValueHolder2<T>) delegate;

    }

    @Override
    public T getValue() {
        return this.delegate.getValue();
    }

    @Override
    public Object collect(FlowCollector<? super T> collector, Continuation<? super kotlin.Unit> continuation) {
        return this.delegate.collect(collector, continuation);
    }

}
