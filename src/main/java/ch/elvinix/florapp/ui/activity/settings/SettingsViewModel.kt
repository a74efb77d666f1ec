/*
 * Settings screen view model that turns user actions and outside notifications into preference
 * writes or service calls, then publishes one fresh State snapshot through LiveData. Every public
 * method ends in updateState, which rereads preferences, login status and the occurrences
 * provider's last update time on each call, so the snapshot mirrors stored values rather than
 * cached copies. A one-shot message can ride along in the snapshot, and calls without one publish
 * null, which clears it. Test mode is held only in memory and unlocks after a fixed number of
 * taps.
 */
package ch.elvinix.florapp.ui.activity.settings

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.LocationPrecision

import java.util.Date

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Only the fifth tap has an effect: taps 1 to 4 show nothing, tap 5 enables test mode and
     * shows the message, and tap 6 onward keeps counting past 5, so the message never repeats.
     */
    private var testModeClicks = 0
    /**
     * Lives only in this instance, not in Preferences, so a new view model starts with it off; it
     * is what feeds canResetSynchronization.
     */
    private var testModeEnabled = false

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    init {
        // Publishes a snapshot at once so an observer gets a value as soon as it subscribes.
        updateState()
    }

    fun logout() {
        DependencyProvider.userManager(getApplication()).logout()

        val message = getApplication<Application>().getString(R.string.settings_logged_out)
        updateState(message)
    }

    fun resetSynchronization() {
        DependencyProvider.domainService(getApplication()).resetSynchronization()
        updateState(getApplication<Application>().getString(R.string.settings_reset))
    }

    fun enableWGS84(state: Boolean) {
        Preferences.instance(getApplication()).wgs84 = state
        updateState()
    }

    fun enableDecimeterPrecision(state: Boolean) {
        // Turning the switch off falls back to METER precision.
        val precision = if (state) LocationPrecision.DECIMETER else LocationPrecision.METER
        Preferences.instance(getApplication()).locationPrecision = precision
        updateState()
    }

    fun enableRMS2D(state: Boolean) {
        Preferences.instance(getApplication()).rms2d = state
        updateState()
    }

    fun enableExtendedLichens(state: Boolean) {
        Preferences.instance(getApplication()).specialLichensFormEnabled = state
        updateState()
    }

    fun notifyLoggedIn() {
        updateState()
    }

    fun notifyObservationsDeleted() {
        updateState(getApplication<Application>().getString(R.string.settings_observations_deleted))
    }

    fun notifyOccurrencesDownloaded() {
        updateState()
    }

    fun notifyDataBackedUp(file: String) {
        val message =
            getApplication<Application>().getString(R.string.settings_backed_up).replace("{file}", file)
        updateState(message)
    }

    fun notifyDataRestored(file: String) {
        val message =
            getApplication<Application>().getString(R.string.settings_restored).replace("{file}", file)
        updateState(message)
    }

    fun notifyTestModeClick() {
        testModeClicks++
        if (testModeClicks == 5) {
            testModeEnabled = true

            val message = getApplication<Application>().getString(R.string.settings_test_mode_enabled)
            updateState(message)
        }
    }

    /**
     * Yields null unless the user manager reports an authenticated session and also has user info.
     */
    private val username: String?
        get() {
            val userManager = DependencyProvider.userManager(getApplication())
            val userInfo = userManager.userInfo
            return if (userManager.isAuthenticated && userInfo != null) {
                userInfo.username
            } else {
                null
            }
        }

    /**
     * Setting LiveData.value must happen on the main thread, so every caller of this method has to
     * run there.
     */
    private fun updateState(message: String? = null) {
        val preferences = Preferences.instance(getApplication())
        val appVersion = Flavor.appName + " 3.2.1 (78)"

        val provider = DependencyProvider.occurrencesProvider(getApplication())

        // The arguments are positional and must follow the State constructor order; canLogout is
        // always true here and canResetSynchronization takes the in-memory test mode flag.
        _state.value = State(
            username,
            true,
            provider.lastUpdate,
            testModeEnabled,
            preferences.wgs84,
            preferences.locationPrecision == LocationPrecision.DECIMETER,
            preferences.rms2d,
            preferences.specialLichensFormEnabled,
            Flavor.isFlorApp,
            appVersion,
            message
        )
    }

    /**
     * Immutable snapshot of everything the settings screen shows; message is null when there is no
     * notice to display.
     */
    class State(
        val username: String?,
        val canLogout: Boolean,
        val speciesListLastUpdate: Date?,
        val canResetSynchronization: Boolean,
        val wgs84: Boolean,
        val decimeterPrecision: Boolean,
        val rms2d: Boolean,
        val extendedLichensForm: Boolean,
        val canViewExtendedLichensForm: Boolean,
        val appVersion: String,
        val message: String?
    )
}
