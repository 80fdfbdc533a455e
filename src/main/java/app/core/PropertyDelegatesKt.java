/*
 * getValue functions that let a CardFlagSource or ValueSupplier serve as a Kotlin property
 * delegate. Each property read calls get() and ignores both the receiver and the property.
 */
package app.core;

public final class PropertyDelegatesKt {
    public static final <T> T getValue(CardFlagSource<? extends T> cardFlagSource, Object obj, kotlin.reflect.KProperty<?> p) {
        return cardFlagSource.get();
    }

    public static final <T> T getValue(ValueSupplier<? extends T> valueSupplier, Object obj, kotlin.reflect.KProperty<?> p) {
        return valueSupplier.get();
    }
}
