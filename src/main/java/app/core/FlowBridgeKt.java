/*
 * Static helpers that pass their argument to CoroutineAdapters, turning a Matcher2 into a
 * ConvertedFlow and a MutableValue into a ValueHolder2.
 */
package app.core;

public final class FlowBridgeKt {
    public static final <T> ConvertedFlow<T> toFlow(Matcher2<T> matcher2) {
        return CoroutineAdapters.toFlow(matcher2);
    }

    public static final <T> ValueHolder2<T> toObservable(MutableValue<T> mutableValue) {
        return CoroutineAdapters.toObservable(mutableValue);
    }
}
