/*
 * Each constant escapes text its own way: PLAIN returns it unchanged, HTML replaces angle
 * brackets.
 */
package app.core

enum class EscapeMode {
    PLAIN {
        override fun escape(string: String) = string
    },

    HTML {
        override fun escape(string: String) =
            string.replace("<", "&lt;").replace(">", "&gt;")
    };

    abstract fun escape(string: String): String
}
