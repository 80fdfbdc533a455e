package app.core

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Activity-scoped state of the service screen: the user profile loaded for the e-mail service
 * lead (ServiceFragment).
 */
class ServiceViewModel : ViewModel() {

    class ProfileStore : MutableLiveData<UserProfile>() {
        fun setProfile(profile: UserProfile) {
            postValue(profile)
        }
    }

    private val profileStore = ProfileStore()

    fun profileStore(): ProfileStore = profileStore
}
