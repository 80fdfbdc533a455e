/*
 * Grants a result when it is restricted or cellular and not blocked; otherwise the answer falls
 * back to ConnectionRules.isPermitted.
 */
package app.core;

public final class ConnectionPoliciesKt {
    public static final boolean isAllowed(ActionResult $this$isAllowed) {
        if (ConnectionRules.isRestricted($this$isAllowed) || NetworkType.isCellular($this$isAllowed)) {
            if (!ConnectionPolicy.isBlocked($this$isAllowed)) {
                return true;
            }
        }
        return ConnectionRules.isPermitted($this$isAllowed);
    }
}
