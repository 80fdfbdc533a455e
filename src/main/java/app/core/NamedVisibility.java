/*
 * Named visibility level with an enabled flag. It hands comparisons between levels to a shared
 * comparator, and its name doubles as its string form.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class NamedVisibility {
    private final boolean enabled;
    private final String name;

    protected NamedVisibility(String name, boolean enabled) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.enabled = enabled;
    }

    public Integer compareVisibility(NamedVisibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        return VisibilityComparator.INSTANCE.compare(this, visibility);
    }

    public NamedVisibility unwrap() {
        return this;
    }

    public String getName() {
        return this.name;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * This is final but goes through getName, so a subclass that overrides getName changes the
     * string form too.
     */
    @Override
    public final String toString() {
        return getName();
    }
}
