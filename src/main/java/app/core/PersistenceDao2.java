/*
 * Package-private subclass of DefaultRecord that adds no members of its own.
 */
package app.core;

class PersistenceDao2 extends DefaultRecord {
}
