/*
 * Holds a copied version number and tests it against REFERENCE_VERSION 1.5.1.
 */
package app.core

class VersionNumber(versionArray: IntArray, private val strict: Boolean) : BaseVersionNumber(versionArray.copyOf()) {

    constructor(vararg numbers: Int) : this(numbers, false)

    fun isCompatible(): Boolean {
        // Version 1.0 is never treated as compatible
        return (this.major != 1 || this.minor != 0) && if (strict) {
            this.isAtLeast(REFERENCE_VERSION)
        } else {
            // In loose mode 1.6.x passes, while 1.7.x and 2.x fail; 1.0 fails in both modes.
            this.major == REFERENCE_VERSION.major && this.minor <= REFERENCE_VERSION.minor + 1
        }
    }

    companion object {
        @JvmField
        val REFERENCE_VERSION = VersionNumber(1, 5, 1)
    }
}
