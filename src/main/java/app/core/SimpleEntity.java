/*
 * Package-private subclass of BaseEntity that adds no fields or methods.
 */
package app.core;

class SimpleEntity extends BaseEntity {

}
