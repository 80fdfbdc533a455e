/*
 * Final subclass of DefaultTimeout that adds no members of its own.
 */
package app.core;

public final class EmptyDealershipChallenge extends DefaultTimeout {}
