/*
 * Stores the given resolvers for later use, typed as an Iterable of Object through an unchecked
 * cast, after checking that both the storage manager and the resolvers are non-null.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class SamResolverSource implements SamResolverContract {

    private final Iterable<Object> resolvers;

    public SamResolverSource(StorageManager storageManager, Iterable<?> samWithReceiverResolvers) {
        Intrinsics.checkNotNullParameter(storageManager, "storageManager");
        Intrinsics.checkNotNullParameter(samWithReceiverResolvers, "samWithReceiverResolvers");
        this.resolvers = (Iterable<Object>) samWithReceiverResolvers;
        // called only for its side effect; the result is not kept
        storageManager.createCacheWithNullableValues();
    }


}
