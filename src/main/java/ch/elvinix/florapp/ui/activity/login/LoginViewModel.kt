/*
 * Drives the login screen through a LiveData state. It starts in Login, pre-filled from saved
 * preferences. login switches to Running and launches a coroutine that fetches user info, stores
 * it with the password, then downloads and saves the projects, ending in Done(true). Rejected
 * credentials go back to Login with the error flag set, cancellation gives Done(false), and any
 * other exception gives Error with its message. cancel stops the current job and reports
 * Done(false) at once.
 */
package ch.elvinix.florapp.ui.activity.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.net.request.Credentials
import ch.elvinix.florapp.net.request.DownloadProjectsRequest
import ch.elvinix.florapp.net.request.UserInfoRequest
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.net.request.exception.CanceledException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.user.UserInfo
import ch.elvinix.florapp.util.extension.application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {

    sealed class State {
        object Running : State()
        /**
         * error is true only when the server rejected the credentials; the initial state sets it
         * to false.
         */
        class Login(val username: String?, val password: String?, val error: Boolean) : State()
        class Error(val errorMessage: String?) : State()
        class Done(val success: Boolean) : State()
    }

    private var currentJob: Job? = null

    private val _state = MutableLiveData<State>()

    val state: LiveData<State>
        get() = _state

    init {
        val preferences = Preferences.instance(application)
        _state.value = State.Login(preferences.userInfo?.username, preferences.password, false)
    }

    fun login(username: String, password: String) {
        _state.value = State.Running

        val credentials = Credentials(username, password)

        currentJob = viewModelScope.launch {
            try {
                val userInfoRequest = UserInfoRequest(credentials)
                val userInfo = withCancellableRequest(userInfoRequest) { it.execute() }

                // User info and password are stored before the projects are downloaded, so they
                // stay saved even if the project download then fails.
                val preferences = Preferences.instance(application)
                preferences.userInfo = UserInfo(username, userInfo.personId, userInfo.email, userInfo.defaultProjectId)
                preferences.password = password

                FirebaseCrashlytics.getInstance().setUserId("$username (${userInfo.personId})")

                val downloadProjectRequest = DownloadProjectsRequest(credentials)
                val projects = withCancellableRequest(downloadProjectRequest) { it.execute() }
                DependencyProvider.domainService(application).saveProjects(projects)

                _state.postValue(State.Done(true))
            } catch (e: UnauthorizedException) {
                _state.postValue(State.Login(credentials.username, credentials.password, true))
            } catch (e: CanceledException) {
                _state.postValue(State.Done(false))
            } catch (e: Exception) {
                _state.postValue(State.Error(e.message))
            }
        }
    }

    fun cancel() {
        currentJob?.cancel()
        // Set synchronously so the state leaves Running at once. If the job later catches
        // CanceledException, it posts the same Done(false).
        _state.value = State.Done(false)
    }
}
