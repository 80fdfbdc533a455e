/*
 * Keeps a login state in LiveData that mirrors the data store's authorization. On creation the
 * view model registers itself as auth listener and reads the state once. Each auth callback reads
 * isAuthorized again, and onCleared unregisters it. handleLoginAction reads that state to either
 * sign out or open the onboarding token screen.
 */
package app.core

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.lawfull.LegalText

/**
 * State of the More tab: whether the user is signed in (followed through AuthListener), opening
 * the legal texts, and the sign-in/sign-out button.
 */
class MoreViewModel : ViewModel(), AuthListener {

    enum class LoginState { LOGGED_IN, LOGGED_OUT }

    private val loginStateSource = MutableLiveData<LoginState>()
    val loginState: LiveData<LoginState> = loginStateSource

    init {
        AvaCarApp.getInstance().getDataStore().addAuthListener(this)
        updateState()
    }

    private fun updateState() {
        val authorized = AvaCarApp.getInstance().getDataStore().isAuthorized()
        // postValue lets callbacks from a background thread set the state, but the main thread
        // only sees the value later, so loginState.value can briefly lag behind the data store.
        loginStateSource.postValue(if (authorized) LoginState.LOGGED_IN else LoginState.LOGGED_OUT)
    }

    override fun onLoggedIn() = updateState()

    override fun onAuthenticated() = updateState()

    override fun onDeauthenticated() = updateState()

    fun openLegalText(legalText: LegalText, activity: android.app.Activity) {
        NavigationHelper.INSTANCE.openLegalText(legalText, activity)
    }

    /**
     * Signs out when signed in; otherwise opens the sign-in screen.
     */
    fun handleLoginAction(activity: AppCompatActivity?) {
        // Before the first posted value lands, the value is null and counts as logged out.
        if (loginState.value == LoginState.LOGGED_IN) {
            AvaCarApp.getInstance().getDataStore().deauthenticate()
        } else if (activity != null) {
            ProfileNavigation.openOnboardingTokenScreen(activity)
        }
    }

    override fun onCleared() {
        // Unregistering keeps the data store from calling this view model after it is cleared.
        AvaCarApp.getInstance().getDataStore().removeAuthListener(this)
        super.onCleared()
    }
}
