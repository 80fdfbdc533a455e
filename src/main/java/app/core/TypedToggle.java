/*
 * Immutable pair of a non-null ActionResult type and an enabled flag, both fixed when it is built.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class TypedToggle {
    private final boolean enabled;
    private final ActionResult type;

    public TypedToggle(ActionResult type, boolean enabled) {
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final ActionResult getType() {
        return this.type;
    }
}
