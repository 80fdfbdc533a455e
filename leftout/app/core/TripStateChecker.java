/*
 * Reports whether an action result's builder is a FlexibleType whose lower and upper bounds
 * disagree on being marked nullable; any other builder, including null, counts as not mismatched.
 */
package app.core;

public final class TripStateChecker {

    public static final boolean isMismatched(ActionResult result) {
        return compareStates(result);
    }

    private static final boolean compareStates(ActionResult result) {
        ListItemBuilder builder = result.getBuilder();
        boolean mismatched;
        FlexibleType flexibleType;
        if (builder instanceof FlexibleType) {
            flexibleType = (FlexibleType) builder;
        } else {
            flexibleType = null;
        }

        FlexibleType checked = flexibleType;
        if (flexibleType == null) {
            return false;
        } else {
            boolean lowerNullable = checked.getLowerBound().isMarkedNullable();
            // Example: a nullable lower bound with a non-null upper bound gives true; both
            // nullable gives false.
            mismatched = lowerNullable != checked.getUpperBound().isMarkedNullable();
            return mismatched;
        }
    }
}
