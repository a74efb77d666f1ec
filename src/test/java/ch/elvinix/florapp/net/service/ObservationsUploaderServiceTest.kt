/*
 * Runs the observations upload service against the stub server and checks what the server
 * received: the survey, the observation, the pictures and the attachments, and the ids that link
 * them. Android would run the started service, but here runUploadService builds and starts it, and
 * endUploadService waits for it to stop itself. These two must be called in that order, with
 * endUploadService reading the final state before destroy resets it. addPicture stores one picture
 * with an observation and writes its file. A separate test checks that cancelling the calling
 * coroutine cancels a request still running inside withCancellableRequest.
 */
package ch.elvinix.florapp.net.service

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.AppTest.Companion.idle
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.net.request.CancellableRequest
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.ui.activity.oauthlogin.saveObservation
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ObservationsUploaderServiceTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = DependencyProvider.domainService(app)

    @Test
    fun stepsRunInTheOrderTheirIdsNeedAndSkipWhatIsAlreadyUploaded() {
        // Signs in through the login activity as user kim.
        signIn(DependencyProvider.loginActivity(app), "kim")
        // Starts with no stored projects; the last assertion shows the upload stored some.
        service.saveProjects(emptyList())
        // An observation of a new survey, with a picture: survey, then observation, then picture, then attachment.
        val survey = Survey(FormType.NORMAL).apply { name = "Ridge"; service.saveSurvey(this) }
        val inSurvey = saveObservation().apply { this.survey = survey.getReference(); addPicture() }
        // An observation uploaded before whose new picture is not: only the picture goes up and is attached.
        val uploaded = saveObservation().apply { remoteId = ObservationRemoteId(5555); isSynchronized = true; addPicture() }

        ObservationsUploaderService.start(app, listOf(inSurvey.id!!, uploaded.id!!))
        val end = endUploadService(runUploadService())
        // On failure, the assertion message shows the error text or the state reached.
        assertTrue("${(end as? State.Error)?.message ?: end}", end is State.Finished)

        val received = JSONObject(StubServer.call("/stub/received"))
        val surveyId = received.getJSONArray("surveys").getJSONObject(0).getInt("id")
        // A survey without a project goes up under the user's default project, as a number.
        assertEquals(101, received.getJSONArray("surveys").getJSONObject(0).getJSONObject("releve").get("project_id"))
        val observations = received.getJSONArray("observations")
        // Only one observation was sent: the one with remote id 5555 is not sent again.
        assertEquals(1, observations.length())
        // The observation refers to the server's id for the survey created in the same run.
        assertEquals(surveyId, observations.getJSONObject(0).getJSONObject("observation").getInt("releve_id"))
        val observationId = observations.getJSONObject(0).getInt("id")
        val pictures = received.getJSONArray("pictures")
        val attachments = received.getJSONArray("attachments")
        assertEquals(2, pictures.length())
        // The attachments, in order, pair the new observation with the first picture and 5555 with
        // the second.
        assertEquals(listOf(observationId to pictures.getJSONObject(0).getInt("id"), 5555 to pictures.getJSONObject(1).getInt("id")),
            (0 until attachments.length()).map { attachments.getJSONObject(it).run { getInt("observation") to getInt("picture") } })
        assertTrue(service.observations(listOf(inSurvey.id!!, uploaded.id!!)).all { it.isSynchronizedWithPictures })
        assertTrue(service.projects(null).isNotEmpty())
    }

    @Test
    fun cancellingTheCallerAbortsARequestThatIsStillRunning() {
        val started = CountDownLatch(1)
        // The request's cancel counts its latch down, which ends the block's 5-second wait at
        // once.
        val request = object : CancellableRequest() {
            val cancelled = CountDownLatch(1)
            override fun cancel() = cancelled.countDown()
        }
        val job = CoroutineScope(Dispatchers.Default).launch {
            withCancellableRequest(request) { started.countDown(); it.cancelled.await(5, TimeUnit.SECONDS) }
        }
        // Cancels only after the block is running, so the request is cancelled mid-flight rather
        // than before it starts.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        // Without cancel being forwarded, the block would wait the full 5 s, and the 2000 ms
        // timeout would fail the test.
        runBlocking { withTimeout(2000) { job.cancelAndJoin() } }
    }
}

/** Robolectric runs no started service: this runs the upload service that the app started, as Android would. */
internal fun runUploadService(): ServiceController<ObservationsUploaderService> = Robolectric.buildService(ObservationsUploaderService::class.java,
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .first { it.component?.className == ObservationsUploaderService::class.java.name }
).create().startCommand(0, 1)

/**
 * Once the service stops itself, Android destroys it. Returns the uploader's state from before that, as the end of
 * the service sets it back to idle.
 */
internal fun endUploadService(upload: ServiceController<ObservationsUploaderService>): State {
    // Polls every 20 ms until the service has called stopSelf.
    waitFor("the upload service to stop", stepMillis = 20, sleepMillis = 20) { shadowOf(upload.get()).isStoppedBySelf }
    val end = ObservationsUploaderService.state.value
    upload.destroy()
    idle()
    return end
}

/** Gives the observation a picture, stored with it, whose file holds 2048 bytes. */
internal fun Observation.addPicture() {
    val app = RuntimeEnvironment.getApplication()
    val picture = Picture()
    pictures = listOf(picture)
    DependencyProvider.domainService(app).saveObservation(this)
    // The file holds 2048 bytes running 0, 1, …, 127 and then -128 onwards, since toByte keeps
    // only the low 8 bits.
    DependencyProvider.picturesRepository(app).pictureFile(picture).writeBytes(ByteArray(2048) { it.toByte() })
}
