package app.core;

import app.core.tNElnDyAOk;

public final class PayloadKt {

    /**
     * Checks if the body is a wrapped type, directly or as the delegate of a flexible type.
     *
     * @param $this$isWrapped
     * @return Whether or not the body is a wrapped type.
     */
    public static final boolean isWrapped(ActionResult $this$isWrapped) {
        tNElnDyAOk.nXPUVnol11($this$isWrapped, "<this>");
        ListItemBuilder paramType = $this$isWrapped.asBuilder();
        // A direct wrapped type returns here without the flexible check.
        if (paramType instanceof WrappedType) {
            return true;
        }
        // A flexible type counts as wrapped only when its delegate is itself a wrapped type.
        return (paramType instanceof FlexibleType) && ((FlexibleType) paramType).getDelegate() instanceof WrappedType;
    }

    /**
     * Checks the value against {@link ConnectionPolicy#isAllowed}.
     *
     * @param $this$isValid
     * @return The result of {@link ConnectionPolicy#isAllowed}.
     */
    public static final boolean isValid(ActionResult $this$isValid) {
        tNElnDyAOk.nXPUVnol11($this$isValid, "<this>");
        return ConnectionPolicy.isAllowed($this$isValid);
    }
}
