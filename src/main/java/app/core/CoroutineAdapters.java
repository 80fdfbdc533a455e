package app.core;

/**
 * Wraps the mutable flows in their read-only views.
 */
final class CoroutineAdapters {
    private CoroutineAdapters() {
    }

    static <T> ConvertedFlow<T> toFlow(Matcher2<T> matcher2) {
        return new ConvertedFlow<>(matcher2);
    }

    static <T> ValueHolder2<T> toObservable(MutableValue<T> mutableValue) {
        return new ValueFlowWrapper<>(mutableValue, null);
    }
}
