/*
 * Maps three flags to a modality, where sealed wins over abstract, abstract wins over open, and no
 * flag gives FINAL.
 */
package app.core

enum class Modality {
    FINAL,
    SEALED,
    OPEN,
    ABSTRACT;

    companion object {
        fun fromFlags(isSealed: Boolean, isAbstract: Boolean, isOpen: Boolean): Modality = when {
            isSealed -> SEALED
            isAbstract -> ABSTRACT
            isOpen -> OPEN
            else -> FINAL
        }
    }
}
