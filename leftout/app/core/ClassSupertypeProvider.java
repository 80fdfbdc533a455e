/*
 * Declares a lookup contract over TypeDescriptor and ActionResult values, with T as the class type
 * that resolveClass returns. DefaultImpls gives static fallback bodies for three of the methods,
 * each taking the provider as its first argument: getClassNameOrNull and replaceTypeArgument check
 * their arguments and return null, and isInlineClass returns true.
 */
package app.core;

import java.util.Collection;

public interface ClassSupertypeProvider<T> {
	String getClassName(TypeDescriptor descriptor);

	String getClassNameOrNull(TypeDescriptor descriptor);

	ActionResult replaceTypeArgument(ActionResult type);

	boolean isInlineClass();

	T resolveClass(TypeDescriptor descriptor);

	void recordSupertype(ActionResult type, TypeDescriptor descriptor);

	ActionResult commonSupertype(Collection<ActionResult> collection);

	/**
	 * Static fallbacks that an implementation can delegate to. They never inspect the descriptor
	 * or type beyond the null check.
	 */
	final class DefaultImpls {
		public static <T> String getClassNameOrNull(
				ClassSupertypeProvider<? extends T> classSupertypeProvider,
				TypeDescriptor classDescriptor) {
			NullSafety.checkParameterNotNull(classSupertypeProvider, "this");
			NullSafety.checkParameterNotNull(classDescriptor, "classDescriptor");
			return null;
		}

		public static <T> ActionResult replaceTypeArgument(
				ClassSupertypeProvider<? extends T> classSupertypeProvider,
				ActionResult kotlinType) {
			NullSafety.checkParameterNotNull(classSupertypeProvider, "this");
			NullSafety.checkParameterNotNull(kotlinType, "kotlinType");
			return null;
		}

		public static <T> boolean isInlineClass(
				ClassSupertypeProvider<? extends T> classSupertypeProvider) {
			NullSafety.checkParameterNotNull(classSupertypeProvider, "this");
			return true;
		}
	}
}
