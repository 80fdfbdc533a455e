/*
 * Gives callers static logging entry points through a named companion object. Its init block
 * installs a LogPlatform configuration before any entry point runs: logging disabled, level 0, two
 * methods and the "VWC: " tag. setTag sets the tag that logStackTrace uses to open a block and
 * print one line per frame.
 */
package app.core

class VwcLog {

    // Only stack traces are printed; the other calls produce no output.
    companion object Logger {
        private const val AP_TAGX: String = "VWC: "

        /**
         * Starts empty, so stack traces logged before setTag is called print under an empty tag.
         */
        private var AP_TAG: String = ""

        /**
         * Runs once, when the companion is first accessed.
         */
        init {
            val config = LogConfigBuilder
                .newBuilder()
                .setLogEnabled(false)
                .setLevel(0)
                .setMethodCount(2)
                .setTag(AP_TAGX)
                .build()
            LogPlatform.install(LogConfigAdapter(config))
        }

        fun log(message: String?) {
        }

        @JvmStatic
        fun info(
            tag: String,
            message: String,
        ) {
        }

        fun setTag(tag: String) {
            AP_TAG = tag
        }

        @JvmStatic
        fun debug(
            tag: String,
            message: String,
        ) {
        }

        @JvmStatic
        fun logStackTrace(stacktrace: Array<StackTraceElement>) {
            LogPlatform.startBlock(AP_TAG)
            for (item in stacktrace) {
                // Each frame prints as file::class.method:line, for example
                // "Foo.kt::app.Foo.bar:42".
                LogPlatform.print(
                    AP_TAG,
                    ((((((item.fileName + "::") + item.className) + ".") + item.methodName) + ":") + item.lineNumber),
                )
            }
        }

        @JvmStatic
        fun verbose(
            tag: String,
            message: String,
        ) {
        }

        @JvmStatic
        fun logThrowable(throwable: Throwable) {
        }

        @JvmStatic
        fun error(
            message: String,
            throwable: Throwable,
        ) {
        }

        @JvmStatic
        fun errorWithTag(
            tag: String,
            message: String,
            throwable: Throwable,
        ) {
        }

        fun logMessage(message: String) {
        }

        @JvmStatic
        fun warn(
            tag: String,
            message: String,
        ) {
        }

        @JvmStatic
        fun trace(
            tag: String,
            message: String,
        ) {
        }

        @JvmStatic
        fun warnWithThrowable(
            tag: String,
            message: String,
            throwable: Throwable,
        ) {
        }

        fun logLine(message: String) {
        }
    }
}
