/*
 * Zero-argument function whose invoke builds, on every call, a one-entry map from the deprecated
 * class id to a StringValue reading "Deprecated in Java". AnnotationArguments uses the shared
 * INSTANCE as its argument source.
 */
package app.core;

import java.util.Map;

final class DeprecatedArgumentsProvider extends LambdaImpl<Map<Name, ? extends StringValue>> implements ValueHolder<Map<Name, ? extends StringValue>> {
    public static final DeprecatedArgumentsProvider INSTANCE = new DeprecatedArgumentsProvider();

    DeprecatedArgumentsProvider() {
        super(0);
    }

    @Override
    public final Map<Name, StringValue> invoke() {
        return MapUtils.mapOfPair(Pairs.pairOf(SourceRegistry.INSTANCE.getDeprecatedClassId(), new StringValue("Deprecated in Java")));
    }
}
