/*
 * Reports a flow's feature as available when its key is in the premium set or its flags contain
 * the default set.
 */
package app.core;

public final class FeatureAvailability {
    public static final boolean isAvailable(TypeDescriptor flow) {
        return checkAvailable(flow);
    }

    private static final boolean checkAvailable(TypeDescriptor flow) {
        return FeatureSets.getPremium().contains(FeatureKeys.keyOf(flow)) || flow.getFlags().contains(FeatureSets.getDefault());
    }
}
