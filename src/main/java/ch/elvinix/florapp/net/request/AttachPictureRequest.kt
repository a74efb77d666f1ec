/*
 * Links an uploaded picture to an observation on the server by sending a PUT to a URL built from
 * both remote ids. The request goes through setRequest, so cancel() from the base class can abort
 * it while it runs.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.PictureRemoteId
import ch.elvinix.florapp.net.user.CredentialsProvider

class AttachPictureRequest(private val credentialsProvider: CredentialsProvider) : CancellableRequest() {

    fun execute(observationId: ObservationRemoteId, pictureId: PictureRemoteId) {
        // Each id is passed through toInt() before it replaces its placeholder, so the path holds
        // whole numbers only.
        @Suppress("SpellCheckingInspection")
        val formattedUrl = "https://records.example/rest/v4/observations/{observation}/docs/{picture}.json"
            .replace("{observation}", observationId.value.toInt().toString())
            .replace("{picture}", pictureId.value.toInt().toString())

        // setRequest must come before execute so that a concurrent cancel() reaches this
        // HttpRequest.
        val request = setRequest(HttpRequest(formattedUrl, credentialsProvider))
        request.method = "PUT"
        request.execute()
    }

    companion object
}
