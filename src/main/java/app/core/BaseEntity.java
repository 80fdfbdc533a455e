/*
 * Package-private subclass of Entity that declares no members.
 */
package app.core;

class BaseEntity extends Entity {

}
