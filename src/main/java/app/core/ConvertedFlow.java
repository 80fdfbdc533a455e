package app.core;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Read-only view of a Matcher2: collecting it collects the matcher.
 */
final class ConvertedFlow<T> implements BaseMatcher<T> {
    private final Matcher2<T> delegate;

    ConvertedFlow(Matcher2<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object collect(FlowCollector<? super T> collector, Continuation<? super kotlin.Unit> continuation) {
        return delegate.collect(collector, continuation);
    }
}
