/*
 * Runs app-wide startup when the process starts. It enables Crashlytics collection and tags
 * reports with the stored user, then installs a TLS provider. If tokens are stored but no user
 * info is, it fetches the user from the server synchronously: success stores the user, failure
 * clears the tokens. It then records data and database versions as crash keys, warms up
 * DependencyProvider, and launches the occurrence, event-tracking and mission workers before
 * initializing Maps. The companion exposes the single instance, which init sets during
 * construction, plus fixed version strings.
 */
package ch.elvinix.florapp

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.util.Log

import androidx.multidex.MultiDexApplication

import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.DownloadMissionsWorker
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.data.UpdateOccurrencesFileWorker
import ch.elvinix.florapp.infrastructure.tracking.EventTracker
import ch.elvinix.florapp.infrastructure.tracking.EventTrackerWorker
import ch.elvinix.florapp.net.request.UserInfoRequest
import ch.elvinix.florapp.net.user.UserInfo
import ch.elvinix.florapp.util.Version

import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.crashlytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class Application : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        // Log some information about the user for debugging purposes
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // This first setUserId uses only the cached user info; the block below may set it again
        // after a server refresh.
        val userInfo = Preferences.instance(this).userInfo
        if (userInfo != null) {
            FirebaseCrashlytics.getInstance()
                .setUserId("${userInfo.username} (${userInfo.personId.value})")
        }

        // The TLS provider is installed before loadUserInfo below makes its network request.
        installTls12()

        // Log app state for debugging purposes.
        Firebase.crashlytics.run {
            val preferences = Preferences.instance(this@Application)

            var user = preferences.userInfo
            // The server is only asked when tokens exist without user info; a failed fetch clears
            // the tokens, so the app does not keep credentials that lack a matching user.
            if (user == null && preferences.authorizationTokens != null) {
                user = loadUserInfo()
                if (user != null) {
                    preferences.userInfo = user
                } else {
                    preferences.authorizationTokens = null
                }
            }
            if (user != null) {
                setUserId("${user.username} (${user.personId.value})")
            }

            setCustomKey("data_version", preferences.masterDataVersion)

            val databaseProvider = DependencyProvider.databaseProvider(this@Application)
            // Reading database.version here goes through the same provider that DependencyProvider
            // hands to the rest of the app.
            setCustomKey("database_version", databaseProvider.database.version)
        }

        DependencyProvider.warmUp(this)

        UpdateOccurrencesFileWorker(this).launch()

        // EventTracker is initialized before its worker is launched.
        EventTracker.initialize(this)
        EventTrackerWorker(this).launch()
        DownloadMissionsWorker(this).launch()

        MapsInitializer.initialize(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // DependencyProvider is notified before the superclass handles the new configuration.
        DependencyProvider.notifyConfigurationChange(this)
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Enable TLS1.2 for older, unpatched devices. This is required for secure network connections.
     */
    private fun installTls12() {
        try {
            // installIfNeeded throws when Google Play services are missing or need repair; the
            // failure is only logged, so startup continues with the platform's default provider.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: Exception) {
            Log.i(
                Application::class.java.simpleName,
                "Could not install TLS provider",
                e
            )
        }
    }

    /**
     * Load current user information from the server. If the user cannot be updated, this function will return `null`.
     *
     * @return User information or null if the server could not be contacted.
     */
    private fun loadUserInfo(): UserInfo? = try {
        val request = UserInfoRequest(DependencyProvider.credentialsProvider(this))
        // runBlocking holds the calling thread, here onCreate's, until the request running on the
        // IO dispatcher returns.
        val userInfo = runBlocking {
            withContext(Dispatchers.IO) {
                request.execute()
            }
        }
        // Builds a new UserInfo from the four fields of the response.
        UserInfo(userInfo.username, userInfo.personId, userInfo.email, userInfo.defaultProjectId)
    } catch (ignore: Exception) {
        // Any exception, including network errors, yields null, which onCreate treats as a failed
        // refresh.
        null
    }

    companion object {
        /**
         * Assigned by the init block, so it is set once the Application object is constructed.
         */
        lateinit var instance: Application

        /**
         * fullProgramVersion is written into backup metadata; normalizedProgramVersion parses the
         * same version without the parenthesized suffix.
         */
        val fullProgramVersion: String
            get() = "3.2.1 (78)"

        @get:SuppressLint("VisibleForTests")
        val normalizedProgramVersion: Version get() = Version.fromString("3.2.1")
    }

    init {
        instance = this
    }
}
