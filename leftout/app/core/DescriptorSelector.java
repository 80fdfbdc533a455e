/*
 * Picks one descriptor from a non-empty collection by scanning it once and keeping a running
 * choice; an empty collection leaves the choice null, so the final not-null check fails.
 */
package app.core;

import java.util.Collection;

public final class DescriptorSelector {
    public static final CallableDescriptor findLowest(Collection<? extends CallableDescriptor> descriptors) {
        Intrinsics.checkParameterNotNull(descriptors, "descriptors");
        CallableDescriptor lowest = null;
        if (!descriptors.isEmpty()) {
            for (CallableDescriptor descriptor : descriptors) {
                if (lowest != null) {
                    Integer comparison = Comparators.compareNullable(lowest.getPriority(), descriptor.getPriority());
                    // A null or non-negative comparison keeps the current choice, so ties favor
                    // the earlier element.
                    if (comparison == null || comparison.intValue() >= 0) {
                        continue;
                    }
                }
                lowest = descriptor;
            }
        }

        Intrinsics.checkNotNull(lowest);
        return (CallableDescriptor) lowest;
    }
}
