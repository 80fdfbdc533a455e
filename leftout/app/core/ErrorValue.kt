/*
 * Represents an error as a value wrapper around EmptyValue; create builds the message variant,
 * whose convert passes its message to MyXvetELpP.nSqOMvYP7z.
 */
package app.core

import app.core.MyXvetELpP
import app.core.SimpleType

abstract class ErrorValue : ValueWrapper<EmptyValue>(EmptyValue) {

    /**
     * Always throws, so callers must not unwrap an error value.
     */
    override fun getValue(): EmptyValue {
        throw UnsupportedOperationException()
    }

    class MessageError(private val message: String) : ErrorValue() {
        override fun convert(module: ActionContext): SimpleType {
            return MyXvetELpP.nSqOMvYP7z(message)
        }

        override fun toString(): String {
            return message
        }
    }

    companion object {

        fun create(message: String): ErrorValue {
            return MessageError(message)
        }
    }
}
