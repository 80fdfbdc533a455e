/*
 * Declares a package-private ProfileBase subclass that adds no members.
 */
package app.core;

class ProfileFallback extends ProfileBase {

}
