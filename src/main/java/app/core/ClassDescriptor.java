/*
 * Exposes a class's companion, members, supertype node and expect flag; DefaultImpls.hasCompanion
 * reports whether getCompanion returns non-null.
 */
package app.core;

import java.util.List;

public interface ClassDescriptor extends ClassifierDescriptor, DeclarationDescriptor {
	CompanionDescriptor getCompanion();

	List<ClassMember> getMembers();

	TreeNode getSuperType();

	boolean isExpect();

	final class DefaultImpls {
		public static boolean hasCompanion(ClassDescriptor descriptor) {
			return descriptor.getCompanion() != null;
		}
	}
}
