package app.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.persistence.AvaCarDatabase

/**
 * The running challenges widget's data: the active challenges, following the database.
 */
class WidgetChallengesViewModel : ViewModel() {
    val challenges: LiveData<List<Challenge>> = AvaCarDatabase.getInstance().downloadDao.activeChallengesLiveData
}
