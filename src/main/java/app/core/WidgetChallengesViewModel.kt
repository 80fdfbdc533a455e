package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * The running challenges widget's data: the running challenges, as the home's challenge card takes them, read again
 * whenever the challenge table changes (a start or a pause is saved there).
 */
class WidgetChallengesViewModel : ViewModel() {
    val challenges: LiveData<List<Challenge>> = AvaCarDatabase.getInstance().invalidationTracker.createLiveData(arrayOf("challenge"), false) { ChallengeRepository.getActiveChallenges(null) }
}
