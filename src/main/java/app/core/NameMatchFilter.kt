/*
 * A predicate that is true only for strings equal to the stored name.
 */
package app.core

class NameMatchFilter(private val name: String) : Function1<String, Boolean> {

    override operator fun invoke(t: String): Boolean {
        return t == name
    }
}
