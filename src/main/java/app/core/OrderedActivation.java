/*
 * Describes items that have an activation state and an integer order, where every accessor takes
 * an extra boolean that selects a variant. The no-flag default methods fill that boolean with
 * false. The nested OrderedActivationDefaults helpers are static bridges that take the item, the
 * explicit arguments, a bitmask and a trailing object. A set mask bit replaces the flag with
 * false, and a non-null trailing object makes the helper throw UnsupportedOperationException
 * without calling the item.
 */
package app.core;

public interface OrderedActivation {

    void setActivated(boolean z, boolean z2);

    int getOrder(boolean z);

    void setOrder(int i, boolean z);

    boolean isActivated(boolean z);

    // The defaulted forms callers use: the flag defaults to false, as OrderedActivationDefaults does.
    default void setActivated(boolean z) {
        setActivated(z, false);
    }

    default int getOrder() {
        return getOrder(false);
    }

    default void setOrder(int i) {
        setOrder(i, false);
    }

    default boolean isActivated() {
        return isActivated(false);
    }

    // Default-argument bridges: a set mask bit replaces the matching argument with false.
    final class OrderedActivationDefaults {
        /**
         * Bit value 1 controls reset. For example, getOrder(item, true, 1, null) calls
         * item.getOrder(false), while a mask of 0 passes true through.
         */
        public static int getOrder(OrderedActivation item, boolean reset, int defaultMask, Object defaultValue) {
            if (defaultValue == null) {
                return item.getOrder((defaultMask & 1) != 0 ? false : reset);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getOrder");
            }
        }

        /**
         * Here bit value 2 controls z, and i is always passed through unchanged. For example,
         * setOrder(item, 5, true, 2, null) calls item.setOrder(5, false).
         */
        public static void setOrder(OrderedActivation item, int i, boolean z, int defaultMask, Object defaultValue) {
            if (defaultValue == null) {
                if ((defaultMask & 2) != 0) {
                    z = false;
                }
                item.setOrder(i, z);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setOrder");
        }

        /**
         * Follows the same rule as getOrder: bit 1 forces the flag to false before delegating.
         */
        public static boolean isActivated(OrderedActivation item, boolean reset, int defaultMask, Object defaultValue) {
            if (defaultValue == null) {
                return item.isActivated((defaultMask & 1) != 0 ? false : reset);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: isActivated");
            }
        }

        /**
         * Only z2 can be defaulted, through bit 2. z is always forwarded as given.
         */
        public static void setActivated(OrderedActivation item, boolean z, boolean z2, int defaultMask, Object defaultValue) {
            if (defaultValue == null) {
                if ((defaultMask & 2) != 0) {
                    z2 = false;
                }
                item.setActivated(z, z2);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setActivated");
        }
    }
}
