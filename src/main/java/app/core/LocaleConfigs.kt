/*
 * Builds a Configuration for a Language's locale and wraps a Context with it, so resources resolve
 * in that language.
 */
package app.core

import android.content.Context
import android.content.res.Configuration
import de.daldazo.avacar.ui.language.Language
import java.util.Locale

/**
 * This class provides a wrapped Configuration Context.
 */
class LocaleConfigs {
    companion object {
        @JvmStatic
        fun createConfiguration(language: Language): Configuration {
            val modified = language.languageCode
            // A code such as "de_DE" splits into "de" and "DE", which become language and country.
            val strings = modified.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val loc = Locale(strings[0], strings[1])
            // Each call also changes the process-wide default locale.
            Locale.setDefault(loc)

            val config = Configuration()
            config.setLocale(loc)

            return config
        }

        fun wrapContext(context: Context, language: Language): Context {
            return context.createConfigurationContext(createConfiguration(language))
        }
    }
}
