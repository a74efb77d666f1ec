/*
 * Tests the OAuth sign-in screen against StubServer. The scenarios are signing in from settings,
 * changing user while the previous user's record is still on the device, restoring or dropping a
 * stored session when the application starts, and cancelling on the sign-in page. The shared
 * signIn helper builds the login activity from an intent and fetches the page its web view would
 * load, with the username appended. It then hands the Location redirect to the screen's web view
 * client, so the screen completes as if a browser had followed it. saveObservation stores one
 * record, so the later user change has something to warn about.
 */
package ch.elvinix.florapp.ui.activity.oauthlogin

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.AppTest.Companion.awaitMasterData
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class OAuthLoginActivityTest : AppTest() {

    @Test
    fun signInChangeUserAndSignOut() {
        val settings = openSettings()
        val user = settings.findViewById<TextView>(R.id.user)

        settings.findViewById<View>(R.id.login).performClick()
        // The login intent settings started is taken from its shadow and signed in through. Its
        // result is then delivered to settings with receiveResult, as the test does not get it
        // otherwise.
        val aliceLogin = shadowOf(settings).nextStartedActivity
        assertEquals(RESULT_OK, shadowOf(signIn(aliceLogin, "alice")).resultCode)
        shadowOf(settings).receiveResult(aliceLogin, RESULT_OK, null)
        idle()
        assertEquals("Signed in as alice", user.text.toString())

        // Alice leaves a record on the device and signs out; Bob signs in on it.
        saveObservation()
        settings.findViewById<View>(R.id.logout).performClick()
        idle()
        assertEquals("Not signed in", user.text.toString())
        // Signing out clears the stored authorization tokens as well as the shown user.
        assertNull(Preferences.instance(settings).authorizationTokens)

        settings.findViewById<View>(R.id.login).performClick()
        val bobLogin = shadowOf(settings).nextStartedActivity
        val login = signIn(bobLogin, "bob")
        // Because the earlier user's record is still stored, the second sign-in starts
        // ChangeUserWarningActivity instead of finishing, which is why signIn also returns when
        // another screen is started.
        val warningIntent = shadowOf(login).nextStartedActivity
        val warning = Robolectric.buildActivity(ChangeUserWarningActivity::class.java, warningIntent).setup().get()
        assertTrue(warning.findViewById<TextView>(R.id.text).text.contains("alice"))
        // Finish stays disabled until the confirmation is clicked.
        assertFalse(warning.findViewById<View>(R.id.finish).isEnabled)
        warning.findViewById<View>(R.id.confirmation).performClick()
        warning.findViewById<View>(R.id.finish).performClick()
        shadowOf(login).receiveResult(warningIntent, shadowOf(warning).resultCode, null)
        waitFor("the sign-in screen to finish", stepMillis = 20, sleepMillis = 20) { login.isFinishing }

        assertEquals(RESULT_OK, shadowOf(login).resultCode)
        // Accepting the change removes the earlier user's unsynchronized observations, while
        // projects stay available.
        assertTrue(DependencyProvider.domainService(login).unsynchronizedObservations().isEmpty())
        assertTrue(DependencyProvider.domainService(login).projects(null).isNotEmpty())
        shadowOf(settings).receiveResult(bobLogin, RESULT_OK, null)
        idle()
        assertEquals("Signed in as bob", user.text.toString())
    }

    @Test
    fun sessionIsRestoredAtStartAndDroppedWhenTheServerRefusesIt() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = Preferences.instance(app)
        // Signs in through the login intent the app builds, which leaves tokens and user info in
        // Preferences.
        signIn(DependencyProvider.loginActivity(app), "carol")

        // Tokens without a cached user: the next start of the app (its onCreate again) fetches the user.
        preferences.userInfo = null
        app.onCreate()
        assertEquals("carol", preferences.userInfo?.username)

        // The server no longer knows the tokens: the start clears them.
        preferences.userInfo = null
        StubServer.call("/stub/revoke-tokens", "POST")
        app.onCreate()
        assertNull(preferences.userInfo)
        assertNull(preferences.authorizationTokens)
    }

    @Test
    fun cancellingOnTheSignInPageClosesTheScreenWithoutSigningIn() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(OAuthLoginActivity::class.java, DependencyProvider.loginActivity(app)).setup().get()
        val web = login.findViewById<WebView>(R.id.web)
        // The sign-in page is fetched directly and its cancel link is read from the HTML. Its
        // &amp; entities are turned back into & before the link is handed to the web view client.
        val cancel = Regex("id=\"cancel\" href=\"([^\"]+)\"").find(page(shadowOf(web).lastLoadedUrl).inputStream.reader().readText())!!
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, cancel.groupValues[1].replace("&amp;", "&")))

        assertTrue(login.isFinishing)
        // Cancelling finishes the screen with a result code other than RESULT_OK and leaves nobody
        // authenticated.
        assertFalse(shadowOf(login).resultCode == RESULT_OK)
        assertFalse(DependencyProvider.userManager(app).isAuthenticated)
    }
}

/**
 * Redirects are not followed, so a redirecting response's Location header can be read instead of
 * the page it points to.
 */
private fun page(url: String) = (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }

/**
 * Signs in on the login screen as its user would. Robolectric's web view loads no page, so the stand-in's sign-in page
 * is asked here with the username, and its redirect is handed to the screen's web view client as the web view would.
 * Returns once the screen finishes or starts the change-user warning.
 */
internal fun signIn(intent: Intent, username: String): OAuthLoginActivity {
    val login = Robolectric.buildActivity(OAuthLoginActivity::class.java, intent).setup().get()
    val web = login.findViewById<WebView>(R.id.web)
    // The username is appended with "&", so the loaded URL must already carry a query string. The
    // Location of the reply is the callback the web view would load next, and
    // shouldOverrideUrlLoading must return true for the screen to take it.
    val redirect = page(shadowOf(web).lastLoadedUrl + "&username=$username").getHeaderField("Location")
    @Suppress("DEPRECATION")
    assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
    waitFor("the sign-in screen to finish or open another", stepMillis = 20, sleepMillis = 20) { login.isFinishing || shadowOf(login).peekNextStartedActivity() != null }
    return login
}

/** Stores an observation of species 1 with a good GPS fix, as the observation screen would save it. */
internal fun saveObservation(): Observation {
    val app = RuntimeEnvironment.getApplication()
    // Master data must be loaded before species 1 can be looked up; the !! fails the test if it is
    // absent.
    awaitMasterData()
    val service = DependencyProvider.domainService(app)
    return Observation(service.species(SpeciesId(1))!!).apply {
        location = LocationInfo(46.95, 7.44, 5f, Date(), LocationSource.GPS)
        service.saveObservation(this)
    }
}
