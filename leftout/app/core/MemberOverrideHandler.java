/*
 * Base callback for override resolution. Subclasses implement visiting, override and mismatch
 * handling, while bindOverridden by default stores the overridden collection on the member.
 */
package app.core;

import java.util.Collection;

public abstract class MemberOverrideHandler {
	public abstract void visitMember(CallableDescriptor member);

	public void bindOverridden(CallableDescriptor member, Collection<? extends CallableDescriptor> overridden) {
		member.setOverriddenDescriptors(overridden);
	}

	public abstract void handleOverride(CallableDescriptor member, CallableDescriptor overridden);

	public abstract void handleMismatch(CallableDescriptor member, CallableDescriptor overridden);
}
