/*
 * Uploads a picture file as a multipart form to the docs endpoint and returns the id the server
 * assigned. Each upload is tagged with a fixed document type and the given project. execute first
 * adds all form parts, then hands the builder's content type and a stream writer to the request.
 * It finally parses the 201 reply's Location header and throws a RuntimeException on any other
 * status or header shape.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.PictureRemoteId
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.MultipartBuilder

import java.io.File
import java.util.regex.Pattern

class UploadPictureRequest(private val credentialsProvider: CredentialsProvider) :
    CancellableRequest() {

    fun execute(file: File, projectId: ProjectId): PictureRemoteId {
        val multipartBuilder = MultipartBuilder()

        multipartBuilder.addString("doc[doc_type]", "894")
        // The project id is narrowed to an Int and sent as its decimal text, since multipart
        // fields are strings.
        multipartBuilder.addString("doc[project_id]", projectId.value.toInt().toString())
        multipartBuilder.addFile("doc[file]", file)

        val request = setRequest(HttpRequest(
            "https://obs.plantobs.example/rest/v4/docs.json", credentialsProvider
        ))

        request.method = "POST"
        request.contentType = multipartBuilder.contentType
        // The body is supplied as a writer instead of a String, so multipartBuilder.writeToStream
        // writes the parts, file included, onto the stream the request passes in.
        request.bodyWriter = { multipartBuilder.writeToStream(it) }

        val response = request.execute()
        if (response.status != 201) {
            throw RuntimeException("Cannot determine remote picture id")
        }
        val location =
            response.headers.get("Location") ?: throw RuntimeException("Cannot read location header")
        // As with observations, matches() needs the whole header to be the path, so
        // /rest/v4/docs/95 yields 95.
        val locationMatcher = pictureIdPattern.matcher(location)
        if (locationMatcher.matches()) {
            val remotePictureId = locationMatcher.group(1)?.toInt()
            if (remotePictureId != null) {
                return PictureRemoteId(remotePictureId)
            }
        }
        throw RuntimeException("Cannot read remote picture id from location header $location")
    }

    companion object {
        /**
         * Captures the numeric document id after a single-digit API version.
         */
        private val pictureIdPattern = Pattern.compile("/rest/v\\d/docs/(\\d+)")
    }
}
