/*
 * A package-private subtype of Placeholder that adds no members.
 */
package app.core;

class DefaultRecord extends Placeholder {

}
