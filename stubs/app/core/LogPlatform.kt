package app.core

import android.util.Log

/*
 * STAND-IN for the logging library VwcLog installs (its builder, config adapter and printer
 * under the names VwcLog calls). Prints through android.util.Log, only while the installed config
 * has logging on; startBlock/print are the stack-trace output VwcLog.logStackTrace uses. The level and
 * method count VwcLog sets play no part in that output and are not kept.
 */
class LogConfig(val logEnabled: Boolean, val tag: String)

class LogConfigBuilder private constructor() {
    private var logEnabled = true
    private var tag = ""

    fun setLogEnabled(enabled: Boolean) = apply { logEnabled = enabled }
    fun setLevel(level: Int) = this
    fun setMethodCount(count: Int) = this
    fun setTag(tag: String) = apply { this.tag = tag }
    fun build() = LogConfig(logEnabled, tag)

    companion object {
        fun newBuilder() = LogConfigBuilder()
    }
}

class LogConfigAdapter(val config: LogConfig)

object LogPlatform {
    private var adapter: LogConfigAdapter? = null

    fun install(adapter: LogConfigAdapter) {
        this.adapter = adapter
    }

    fun startBlock(tag: String) {
        if (adapter?.config?.logEnabled != true) return
        Log.d((adapter?.config?.tag ?: "") + tag, "----")
    }

    fun print(tag: String, message: String) {
        if (adapter?.config?.logEnabled != true) return
        Log.d((adapter?.config?.tag ?: "") + tag, message)
    }
}
