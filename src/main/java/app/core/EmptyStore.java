/*
 * Declares a package-private ProfileFallback subclass that adds no members of its own.
 */
package app.core;

class EmptyStore extends ProfileFallback {  }
