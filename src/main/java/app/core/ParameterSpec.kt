/*
 * Pairs an optional default ParameterInfo with a list that is empty by default.
 */
package app.core

class ParameterSpec(
    val defaultParameter: ParameterInfo? = null,
    val parametersInfo: List<ParameterInfo> = emptyList()
)
