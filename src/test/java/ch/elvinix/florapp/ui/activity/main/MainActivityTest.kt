/*
 * Starts the app under Robolectric and visits each screen that the home screen reaches. First it
 * checks what application start-up leaves behind: crash reporting on, two named periodic workers
 * enqueued and master data loaded. Each home button is then clicked through assertOpens. That
 * helper waits out the tap guard, empties the queues of started activities, checks the started
 * class, and builds and tears down the target. The GPS toggle and the new observation both go
 * through EnableLocationActivity, whose result is delivered by hand. The menu items come next, and
 * at the end a Wi-Fi network and a simulated minute trigger the occurrences file download.
 */
package ch.elvinix.florapp.ui.activity.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.work.WorkInfo
import androidx.work.WorkManager
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.information.InformationActivity
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsActivity
import ch.elvinix.florapp.ui.activity.observations.ObservationsActivity
import ch.elvinix.florapp.ui.activity.releasenotes.ReleaseNotesActivity
import ch.elvinix.florapp.ui.activity.selectimage.SelectImageActivity
import ch.elvinix.florapp.ui.activity.settings.SettingsActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.support.SupportActivity
import ch.elvinix.florapp.ui.activity.surveys.SurveysActivity
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeActivity
import ch.elvinix.florapp.ui.dialog.ProgramInfoDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

class MainActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsAndOpensEveryScreenFromHome() {
        // Application.onCreate: crash reporting on, workers scheduled, master data loading
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        // Each name must match exactly one unique work entry. It must wait as ENQUEUED with
        // periodicity info, so it is periodic work rather than a one-off run.
        for (name in listOf("upload_events", "download-missions")) {
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()
            assertEquals(WorkInfo.State.ENQUEUED, work.state)
            assertNotNull(work.periodicityInfo)
        }
        // Species 1 and 2 are looked up in the master data, which has to be loaded before these
        // lookups succeed.
        awaitMasterData()
        val domainService = DependencyProvider.domainService(app)
        domainService.saveObservation(Observation(domainService.species(SpeciesId(1))!!))
        domainService.saveObservation(Observation(domainService.species(SpeciesId(2))!!))

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val binding = main.binding
        // The button becomes visible asynchronously. Its text is the upload string formatted with
        // 2, one per saved observation.
        waitFor("the synchronize button", stepMillis = 100, sleepMillis = 20) { binding.synchronize.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.main_upload_observations, 2), binding.synchronize.text.toString())
        for (button in listOf(binding.newObservation, binding.observations, binding.surveys, binding.missions, binding.map)) {
            // Each listed binding is cast to Button, and a non-blank text shows that its label was
            // set.
            assertTrue((button as Button).text.isNotBlank())
        }

        assertOpens(main, binding.observations, ObservationsActivity::class.java)
        assertOpens(main, binding.surveys, SurveysActivity::class.java)
        assertOpens(main, binding.missions, MissionsActivity::class.java)
        assertOpens(main, binding.map, MapActivity::class.java)
        assertOpens(main, binding.newObservationFromImage, SelectImageActivity::class.java)
        // Synchronize is started without a result, so its intent is read from nextStartedActivity.
        assertOpens(main, binding.synchronize, SynchronizeActivity::class.java, forResult = false)
        // GPS toggle: asks for the location, then follows the location provider
        assertFalse(binding.gps.isSelected)
        val gps = assertOpens(main, binding.gps, EnableLocationActivity::class.java)
        // The GPS button sets the forceCheck extra to true.
        assertTrue(gps.getBooleanExtra("forceCheck", false))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(main).receiveResult(gps, Activity.RESULT_OK, null)
        waitFor("the GPS on", stepMillis = 100, sleepMillis = 20) { binding.gps.isSelected }
        // Advancing the clock by a second lets the next tap on the GPS button count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        binding.gps.performClick()
        waitFor("the GPS off", stepMillis = 100, sleepMillis = 20) { !binding.gps.isSelected }

        // A new observation first asks for the location, then opens the species list
        val enableLocation = assertOpens(main, binding.newObservation, EnableLocationActivity::class.java)
        // The OK result lets the new observation continue to the species list, which is started
        // for a result.
        shadowOf(main).receiveResult(enableLocation, Activity.RESULT_OK, null)
        idle()
        assertEquals(SelectSpeciesActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        // Menu
        binding.menu.performClick()
        idle()
        shadowOf(main).clickMenuItem(R.id.program_info)
        idle()
        // Program info shows up as a dialog fragment in the fragment manager, not as a started
        // activity.
        assertNotNull(main.supportFragmentManager.fragments.singleOrNull { it is ProgramInfoDialog })
        // Each pair maps a menu item to the activity it must start without a result.
        for ((item, screen) in listOf(
            R.id.release_notes to ReleaseNotesActivity::class.java,
            R.id.information to InformationActivity::class.java,
            R.id.support to SupportActivity::class.java
        )) {
            shadowOf(main).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        shadowOf(main).clickMenuItem(R.id.settings)
        // Settings, unlike those three, is started for a result.
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        // The occurrences file is brought up to date a minute after the start, on a Wi-Fi network
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given the Wi-Fi transport and internet capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // Moves the main looper 61 seconds ahead, past the one-minute wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The download is written as occurrences.ifo in the files directory, and its appearance is
        // polled.
        waitFor("the occurrences file", stepMillis = 100, sleepMillis = 20) { File(app.filesDir, "occurrences.ifo").exists() }
    }

    /** Clicks [view], checks that the screen [type] is started and builds it as Android would; returns its intent. */
    private fun assertOpens(main: MainActivity, view: View, type: Class<out Activity>, forResult: Boolean = true): Intent {
        // Each button ignores a second tap within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Empties both queues of started activities, so the read below sees only what this click
        // starts.
        while (shadowOf(main).nextStartedActivity != null || shadowOf(main).nextStartedActivityForResult != null) continue
        view.performClick()
        idle()
        // forResult selects the queue that matches how the home screen starts the target.
        val intent = if (forResult) shadowOf(main).nextStartedActivityForResult.intent else shadowOf(main).nextStartedActivity
        // The intent's string is the failure message, so a wrong or missing start shows what was
        // actually started.
        assertEquals("$intent", type.name, intent?.component?.className)
        // setup() runs create, start and resume, which shows the target can open with this intent.
        // It is then paused, stopped and destroyed so that it does not stay alive into later
        // steps.
        val screen = Robolectric.buildActivity(type, intent).setup()
        idle()
        screen.pause().stop().destroy()
        return intent
    }
}
