/*
 * Declares a package-private subclass of BaseType that adds no members.
 */
package app.core;

class DefaultSubclass extends BaseType { }
