/*
 * A package-private subclass of ComparisonUtil that adds no members.
 */
package app.core;

class PlaceholderTask extends ComparisonUtil
{
}
