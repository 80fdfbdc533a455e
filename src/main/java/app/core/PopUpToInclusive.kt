/*
 * Marks the pop-up-to target as inclusive, so it is popped as well.
 */
package app.core

import androidx.navigation.PopUpToBuilder

object PopUpToInclusive : Function1<PopUpToBuilder, Unit> {

    override operator fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
