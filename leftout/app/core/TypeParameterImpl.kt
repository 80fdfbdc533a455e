/*
 * Holds a type parameter's name and variance, and renders any TypeVariableInfo as its name with an
 * "in " or "out " prefix.
 */
package app.core

class TypeParameterImpl(override val name: String, override val variance: Variance) : TypeVariableInfo {
    companion object {
        fun render (typeParameter: TypeVariableInfo): String {
            return buildString {
                // Any other variance adds no prefix, so the result is the bare name.
                when (typeParameter.variance) {
                    Variance.IN -> append("in ")
                    Variance.OUT -> append("out ")
                    else -> {}
                }
                append(typeParameter.name)
            }
        }
    }
}
