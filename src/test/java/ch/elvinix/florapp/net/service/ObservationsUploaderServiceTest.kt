package ch.elvinix.florapp.net.service

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.ui.activity.oauthlogin.saveObservation
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ObservationsUploaderServiceTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = DependencyProvider.domainService(app)

    @Test
    fun stepsRunInTheOrderTheirIdsNeedAndSkipWhatIsAlreadyUploaded() {
        StubServer.call("/stub/reset", "POST")
        signIn(DependencyProvider.loginActivity(app), "kim")
        service.saveProjects(emptyList())
        // An observation of a new survey, with a picture: survey, then observation, then picture, then attachment.
        val survey = Survey(FormType.NORMAL).apply { name = "Ridge"; service.saveSurvey(this) }
        val inSurvey = saveObservation().apply { this.survey = survey.getReference(); addPicture() }
        // An observation uploaded before whose new picture is not: only the picture goes up and is attached.
        val uploaded = saveObservation().apply { remoteId = ObservationRemoteId(5555); isSynchronized = true; addPicture() }

        ObservationsUploaderService.start(app, listOf(inSurvey.id!!, uploaded.id!!))
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == ObservationsUploaderService::class.java.name }
        val upload = Robolectric.buildService(ObservationsUploaderService::class.java, intent).create().startCommand(0, 1)
        waitFor("the upload service to stop", stepMillis = 20, sleepMillis = 20) { shadowOf(upload.get()).isStoppedBySelf }
        val end = ObservationsUploaderService.state.value
        assertTrue("${(end as? State.Error)?.message ?: end}", end is State.Finished)
        upload.destroy()
        idle()

        val received = JSONObject(StubServer.call("/stub/received"))
        val surveyId = received.getJSONArray("surveys").getJSONObject(0).getInt("id")
        val observations = received.getJSONArray("observations")
        assertEquals(1, observations.length())
        assertEquals(surveyId, observations.getJSONObject(0).getJSONObject("observation").getInt("releve_id"))
        val observationId = observations.getJSONObject(0).getInt("id")
        val pictures = received.getJSONArray("pictures")
        val attachments = received.getJSONArray("attachments")
        assertEquals(2, pictures.length())
        assertEquals(listOf(observationId to pictures.getJSONObject(0).getInt("id"), 5555 to pictures.getJSONObject(1).getInt("id")),
            (0 until attachments.length()).map { attachments.getJSONObject(it).run { getInt("observation") to getInt("picture") } })
        assertTrue(service.observations(listOf(inSurvey.id!!, uploaded.id!!)).all { it.isSynchronizedWithPictures })
        assertTrue(service.projects(null).isNotEmpty())
    }

    private fun Observation.addPicture() {
        val picture = Picture()
        pictures = listOf(picture)
        service.saveObservation(this)
        DependencyProvider.picturesRepository(app).pictureFile(picture).writeBytes(ByteArray(1024) { it.toByte() })
    }
}
