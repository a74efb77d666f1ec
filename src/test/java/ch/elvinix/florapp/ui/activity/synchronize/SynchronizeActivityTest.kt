/*
 * Exercises the upload screen in four ways. From the home screen, whose button counts pending
 * items, it uploads observations and then a mission report in two runs. From the surveys list, the
 * sync badge follows the screen's result. After the server revokes the session, a sign-in comes in
 * between and the upload resumes; with an unreachable server, an error dialog appears and a retry
 * succeeds. Each test signs in first and stores its data through the domain service, and each
 * observation upload is bracketed by runUploadService and endUploadService after the synchronize
 * tap.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.missions.DegreeOfCompletion
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.net.MissionsDownloader
import ch.elvinix.florapp.net.service.addPicture
import ch.elvinix.florapp.net.service.endUploadService
import ch.elvinix.florapp.net.service.runUploadService
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.oauthlogin.saveObservation
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import ch.elvinix.florapp.ui.activity.surveys.SurveysActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Date

class SynchronizeActivityTest : AppTest() {
    /**
     * Getters, so the application and the domain service are looked up on every access rather than
     * held by the test instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = DependencyProvider.domainService(app)

    @Test
    fun uploadsObservationsSurveysPicturesTracklogsAndMissionReportsFromTheHomeScreen() {
        signIn(DependencyProvider.loginActivity(app), "dora")
        // The only observation with a picture; the checks at the end expect exactly one picture
        // received and this record synchronized with its pictures.
        val withPicture = saveObservation().apply { addPicture() }
        // Saved here so that survey.id is set for the check at the end.
        val survey = Survey(FormType.NORMAL).apply { name = "Meadow"; service.saveSurvey(this) }
        saveObservation().apply {
            this.survey = survey.getReference()
            surveyType = SurveyType.BASIC_SPECIES_LIST
            service.saveObservation(this)
        }
        service.saveTracklog(Tracklog("Walk", true).apply { closed = true })
        // Missions are downloaded so that mission 102 exists for the report below; service.mission
        // gives null otherwise, and the !! fails.
        MissionsDownloader().download(app, false)
        // userInfo comes from the sign-in above; without it, the !! fails.
        service.saveMissionReport(MissionReport(service.mission(MissionId(102))!!, Preferences.instance(app).userInfo!!.personId, Date()).apply {
            degreeOfCompletion = DegreeOfCompletion.COMPLETED
            problemOccurred = false
        })

        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val button = home.get().findViewById<Button>(R.id.synchronize)
        // The label is filled in after setup, so the test waits for visible, non-empty text rather
        // than reading it at once.
        waitFor("the synchronize button", stepMillis = 20, sleepMillis = 20) { button.isShown && button.text.isNotEmpty() }
        // Two observations (one of them in the survey) and one report; the survey and the tracklog
        // get no line of their own in this text.
        assertEquals("2 observations to upload\n1 report to upload", button.text.toString())

        // Observations first: the upload service runs them, the screen shows its progress and closes at the end.
        val observations = openSynchronize(home)
        var progressShown = false
        observations.findViewById<View>(R.id.synchronize).performClick()
        val upload = runUploadService()
        // The progress view may show only between two polls, so progressShown latches the first
        // sighting while the wait ends when the screen is finishing.
        waitFor("the observations upload to finish", stepMillis = 20, sleepMillis = 20) { progressShown = progressShown || observations.findViewById<View>(R.id.progress).isShown; observations.isFinishing }
        endUploadService(upload)
        // Once the home screen is brought back, its button is expected to count only the report,
        // since the observations have gone.
        home.restart().resume()
        assertTrue(progressShown)
        waitFor("the button to count the report only", stepMillis = 20, sleepMillis = 20) { button.text.toString() == "1 report to upload" }

        // Then the mission report, the only list left.
        val reports = openSynchronize(home)
        reports.findViewById<View>(R.id.synchronize).performClick()
        // The report upload is awaited without runUploadService, unlike the observation upload
        // above.
        waitFor("the report upload to finish", stepMillis = 20, sleepMillis = 20) { reports.isFinishing }
        home.restart().resume()
        // With nothing left to upload, the button is hidden.
        waitFor("the synchronize button to go", stepMillis = 20, sleepMillis = 20) { button.visibility == View.GONE }

        // StubServer reports what it received over both runs; the checks below trace each item
        // stored at the start of the test.
        val received = JSONObject(StubServer.call("/stub/received"))
        assertEquals("Meadow", received.getJSONArray("surveys").getJSONObject(0).getJSONObject("releve").getString("name"))
        // Two observations: the one with the picture and the one in the survey.
        assertEquals(2, received.getJSONArray("observations").length())
        assertEquals(1, received.getJSONArray("pictures").length())
        assertEquals(1, received.getJSONArray("attachments").length())
        assertEquals("Walk", received.getJSONArray("tracklogs").getJSONObject(0).getString("name"))
        assertEquals(102, received.getJSONArray("reports").getJSONObject(0).getJSONObject("report").getInt("mission"))
        assertTrue(service.observation(withPicture.id!!)!!.isSynchronizedWithPictures)
        assertTrue(service.survey(survey.id!!)!!.isSynchronized)
        assertTrue(service.tracklogs().all { it.synchronized })
        assertTrue(service.missionReportsReadyForUpload().isEmpty())
    }

    @Test
    fun surveysListShowsTheSurveySynchronizedAfterItsUpload() {
        signIn(DependencyProvider.loginActivity(app), "erin")
        val survey = Survey(FormType.NORMAL).apply { name = "Forest"; service.saveSurvey(this) }
        saveObservation().apply { this.survey = survey.getReference(); service.saveObservation(this) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.surveys).performClick()
        // peekNextStartedActivity looks without consuming, so nextStartedActivity on the next line
        // still gets the surveys screen's intent.
        waitFor("the synchronize screen to open", stepMillis = 20, sleepMillis = 20) { shadowOf(main).peekNextStartedActivity() != null }
        val surveys = Robolectric.buildActivity(SurveysActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        surveys.findViewById<View>(R.id.sync_pending).performClick()

        // The intent is kept so that the result handed back below matches this request.
        val syncIntent = shadowOf(surveys).nextStartedActivity
        val sync = Robolectric.buildActivity(SynchronizeActivity::class.java, syncIntent).setup().get()
        waitFor("the synchronize button enabled", stepMillis = 20, sleepMillis = 20) { sync.findViewById<View>(R.id.synchronize).isEnabled }
        sync.findViewById<View>(R.id.synchronize).performClick()
        val upload = runUploadService()
        waitFor("the upload to finish", stepMillis = 20, sleepMillis = 20) { sync.isFinishing }
        endUploadService(upload)
        // Hands the synchronize screen's result to the surveys list by hand, as the framework
        // would on return.
        shadowOf(surveys).receiveResult(syncIntent, shadowOf(sync).resultCode, shadowOf(sync).resultIntent)
        idle()

        assertEquals(RESULT_OK, shadowOf(sync).resultCode)
        assertTrue(surveys.findViewById<View>(R.id.sync_done).isShown)
        assertFalse(surveys.findViewById<View>(R.id.sync_pending).isShown)
    }

    @Test
    fun anExpiredSessionAsksForSignInAndTheUploadGoesOn() {
        signIn(DependencyProvider.loginActivity(app), "fred")
        saveObservation()
        // The server has ended the session: neither token is valid any more.
        StubServer.call("/stub/revoke-tokens", "POST")
        val sync = Robolectric.buildActivity(SynchronizeActivity::class.java, SynchronizeActivity.intent(app, null)).setup().get()
        waitFor("the synchronize button enabled", stepMillis = 20, sleepMillis = 20) { sync.findViewById<View>(R.id.synchronize).isEnabled }
        sync.findViewById<View>(R.id.synchronize).performClick()
        var upload = runUploadService()
        // With both tokens revoked, the upload starts the sign-in screen instead of finishing.
        waitFor("the sign-in screen to open", stepMillis = 20, sleepMillis = 20) { shadowOf(sync).peekNextStartedActivity() != null }
        // This run ends here; after the sign-in, a second run is started.
        endUploadService(upload)

        val login = shadowOf(sync).nextStartedActivity
        signIn(login, "fred")
        // Feeding back RESULT_OK from the sign-in is followed by a second upload run, which
        // finishes the screen.
        shadowOf(sync).receiveResult(login, RESULT_OK, null)
        upload = runUploadService()
        waitFor("the upload to finish", stepMillis = 20, sleepMillis = 20) { sync.isFinishing }
        endUploadService(upload)
        assertTrue(service.unsynchronizedObservations().isEmpty())
    }

    @Test
    fun anUnreachableServerIsShownAndTheUploadCanBeRetried() {
        signIn(DependencyProvider.loginActivity(app), "gina")
        saveObservation()
        val sync = Robolectric.buildActivity(SynchronizeActivity::class.java, SynchronizeActivity.intent(app, null)).setup().get()
        waitFor("the synchronize button enabled", stepMillis = 20, sleepMillis = 20) { sync.findViewById<View>(R.id.synchronize).isEnabled }

        // The server can't be reached (nothing listens on port 1) while the user taps synchronize.
        val server = System.getProperty("florapp.server")
        System.setProperty("florapp.server", "http://127.0.0.1:1")
        try {
            sync.findViewById<View>(R.id.synchronize).performClick()
            val upload = runUploadService()
            // ?.isShowing == true is false while no dialog exists yet, so the wait goes on.
            waitFor("the error dialog", stepMillis = 20, sleepMillis = 20) { ShadowDialog.getLatestDialog()?.isShowing == true }
            endUploadService(upload)
        } finally {
            System.setProperty("florapp.server", server)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.message)!!.text.startsWith("The upload failed"))
        // The failed run left the observation unsynchronized.
        assertEquals(1, service.unsynchronizedObservations().size)

        // Dismissing the dialog leaves the screen open for the retry, with the server property
        // already restored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        sync.findViewById<View>(R.id.synchronize).performClick()
        val upload = runUploadService()
        waitFor("the upload to finish", stepMillis = 20, sleepMillis = 20) { sync.isFinishing }
        endUploadService(upload)
        assertTrue(service.unsynchronizedObservations().isEmpty())
    }

    /** Taps the home screen's synchronize button; the home screen goes to the background until the user returns. */
    private fun openSynchronize(home: ActivityController<MainActivity>): SynchronizeActivity {
        home.get().findViewById<View>(R.id.synchronize).performClick()
        waitFor("the synchronize screen to open", stepMillis = 20, sleepMillis = 20) { shadowOf(home.get()).peekNextStartedActivity() != null }
        val sync = Robolectric.buildActivity(SynchronizeActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        // The home screen is paused and stopped only after the synchronize screen is set up, so
        // that a later restart().resume() brings it back to the foreground.
        home.pause().stop()
        waitFor("the synchronize button enabled", stepMillis = 20, sleepMillis = 20) { sync.findViewById<View>(R.id.synchronize).isEnabled }
        return sync
    }
}
