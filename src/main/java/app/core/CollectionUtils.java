package app.core;

import java.util.Collection;

/**
 * Emptiness checks that accept null; a null collection counts as empty.
 */
public class CollectionUtils {

    /**
     * @param collection to check
     * @return true if collection is not empty/null
     */
    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    /**
     * @param collection to check
     * @return true if collection is empty/null
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

}
