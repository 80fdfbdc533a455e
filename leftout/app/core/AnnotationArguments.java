/*
 * Supplies the value arguments of an annotation descriptor from a map built by
 * DeprecatedArgumentsProvider, which the context's storage manager wraps as a lazy value.
 * getAllValueArguments reads that value through the single delegate reference in
 * propertyDelegates.
 */
package app.core;

import java.util.Map;

public final class AnnotationArguments extends AnnotationDescriptorBase {
    static final TypedValue2[] propertyDelegates = new TypedValue2[]{Reflection.property1(new PropertyReference(Reflection.getOrCreateKotlinClass(AnnotationArguments.class), "allValueArguments", "getAllValueArguments()Ljava/util/Map;"))};
    private final CardFlagSource allValueArgumentsLazy;

    public AnnotationArguments(AnnotationDescriptor annotation, DescriptorContext c) {
        super(c, annotation, DefaultConfig.Companion.noSource);
        Intrinsics.checkNotNullParameter(c, "c");
        this.allValueArgumentsLazy = c.getStorageManager().createLazyValue(DeprecatedArgumentsProvider.INSTANCE);
    }


    @Override
    public Map<Name, ValueWrapper<?>> getAllValueArguments() {
        // Index 0 is the only entry, the reference for allValueArguments.
        return (Map) PropertyDelegatesKt.getValue(this.allValueArgumentsLazy, this, propertyDelegates[0]);
    }
}
