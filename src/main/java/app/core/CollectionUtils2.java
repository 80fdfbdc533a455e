/*
 * Null-tolerant emptiness checks for collections, in which a null collection counts as empty.
 */
package app.core;

import java.util.Collection;

public class CollectionUtils2
{
    public static boolean isNotEmpty(final Collection collection) {
        // XOR with true negates the result, so a null collection yields false.
        return isNullOrEmpty(collection) ^ true;
    }
    
    public static boolean isNullOrEmpty(final Collection collection) {
        boolean empty = true;
        if (collection != null) {
            empty = collection.isEmpty();
        }
        return empty;
    }
}
