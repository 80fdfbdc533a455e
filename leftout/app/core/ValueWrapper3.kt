/*
 * Wraps any value with an optional scope name, picking the wrapper subclass from the value's
 * runtime type.
 */
package app.core

sealed class ValueWrapper3(override val scope: Name?) : ScopedValue {
    companion object Factory {
        /**
         * The enum check runs first, and a value matching no branch becomes a literal wrapper.
         */
        fun create(value: Any, scope: Name?): ValueWrapper3 = when {
            isEnumClass(value.javaClass) -> EnumValueWrapper(scope, value as Enum<*>)
            value is Annotation -> AnnotationWrapper(scope, value)
            value is Array<*> -> ArrayValueWrapper(scope, value)
            value is Class<*> -> ClassValueWrapper(scope, value)
            else -> LiteralValueWrapper(scope, value)
        }
    }
}
