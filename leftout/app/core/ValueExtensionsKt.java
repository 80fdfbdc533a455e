/*
 * Helpers that read an ActionResult's builder as a FlexibleType or a KotlinType. asArray and
 * asArrayOrWrapped differ only for a FlexibleType: asArray returns its upper bound and
 * asArrayOrWrapped returns its lower bound. A plain KotlinType is returned as is by both, and any
 * other builder type raises UnknownCardTypeException.
 */
package app.core;

public final class ValueExtensionsKt {
    public static final FlexibleType asObject(ActionResult actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "<this>");
        // Unchecked cast: a builder that is not a FlexibleType fails here with ClassCastException,
        // so isObject tells callers which case applies.
        return (FlexibleType) actionResult.asBuilder();
    }

    public static final KotlinType asArray(ActionResult actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "<this>");
        ListItemBuilder asBuilder = actionResult.asBuilder();
        if (asBuilder instanceof FlexibleType) {
            return ((FlexibleType) asBuilder).getUpperBound();
        }
        if (asBuilder instanceof KotlinType) {
            return (KotlinType) asBuilder;
        }
        throw new UnknownCardTypeException();
    }

    public static final boolean isObject(ActionResult actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "<this>");
        return actionResult.asBuilder() instanceof FlexibleType;
    }

    public static final KotlinType asArrayOrWrapped(ActionResult actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "<this>");
        ListItemBuilder asBuilder = actionResult.asBuilder();
        if (asBuilder instanceof FlexibleType) {
            return ((FlexibleType) asBuilder).getLowerBound();
        }
        if (asBuilder instanceof KotlinType) {
            return (KotlinType) asBuilder;
        }
        throw new UnknownCardTypeException();
    }
}
