package app.core

import de.daldazo.avacar.AvaCarApp

/** The chosen language as the prediction backend takes it: its locale tag, e.g. "de-DE". */
fun getLanguageCode(): String = AvaCarApp.getChosenLanguage().localeTag
