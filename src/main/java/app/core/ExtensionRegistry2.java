/*
 * Looks up protobuf lite extensions by the pair of the containing message's default instance and
 * the field number. add stores each extension under that pair. findExtensionByNumber builds the
 * same pair to fetch it and returns null when nothing was added.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

public class ExtensionRegistry2 {
    private final Map<ObjectIntPair, GeneratedMessageLite.GeneratedExtension<?, ?>> extensionsByKey;
    private static final ExtensionRegistry2 EMPTY_REGISTRY = new ExtensionRegistry2(true);

    /**
     * Compares the containing object by identity, so lookups must pass the exact instance used at
     * registration. For example, identity hash 3 and field 5 hash to 3*65535+5 = 196610.
     */
    private static final class ObjectIntPair {
        private final Object object;
        private final int number;

        ObjectIntPair(Object object, int number) {
            this.object = object;
            this.number = number;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ObjectIntPair)) {
                return false;
            }
            ObjectIntPair other = (ObjectIntPair) obj;
            return this.object == other.object && this.number == other.number;
        }

        @Override
        public int hashCode() {
            return (System.identityHashCode(this.object) * 65535) + this.number;
        }
    }

    public static ExtensionRegistry2 newInstance() {
        return new ExtensionRegistry2();
    }

    public static ExtensionRegistry2 getEmptyRegistry() {
        return EMPTY_REGISTRY;
    }

    ExtensionRegistry2() {
        this.extensionsByKey = new HashMap<>();
    }

    /**
     * The shared empty registry wraps an immutable map, so calling add on it throws
     * UnsupportedOperationException.
     */
    private ExtensionRegistry2(boolean empty) {
        this.extensionsByKey = Collections.emptyMap();
    }

    public final void add(GeneratedMessageLite.GeneratedExtension<?, ?> extension) {
        // A later extension with the same type and number replaces the earlier one.
        this.extensionsByKey.put(new ObjectIntPair(extension.getContainingTypeDefaultInstance(), extension.getNumber()), extension);
    }

    public <ContainingType extends MessageLite> GeneratedMessageLite.GeneratedExtension<ContainingType, ?> findExtensionByNumber(ContainingType containingTypeDefaultInstance, int fieldNumber) {
        return (GeneratedMessageLite.GeneratedExtension<ContainingType, ?>) this.extensionsByKey.get(new ObjectIntPair(containingTypeDefaultInstance, fieldNumber));
    }
}
