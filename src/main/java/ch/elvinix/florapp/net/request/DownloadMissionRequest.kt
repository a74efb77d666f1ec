/*
 * Fetches one mission by id and parses it into a Mission, resolving its species through
 * speciesResolver. When a stored etag is given, the request is conditional. A 304 answer yields
 * NotModified so the caller keeps its local copy; otherwise the body is parsed as a JSON object.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.net.user.CredentialsProvider

import org.json.JSONObject

internal class DownloadMissionRequest(
    private val speciesResolver: SpeciesResolver,
    private val credentialsProvider: CredentialsProvider,
) : CancellableRequest() {

    /**
     * Either a freshly parsed mission or a marker that the local copy is still current.
     */
    sealed class Result {
        class Downloaded(val mission: Mission) : Result()

        object NotModified : Result()
    }

    /**
     * @param missionId the id of the mission to download.
     * @param selectable unused
     * @param etag local etag, used for the If-None-Match request
     * @return the downloaded mission, or [Result.NotModified]
     */
    fun execute(missionId: MissionId, selectable: Boolean, etag: String?): Result {
        @Suppress("SpellCheckingInspection")
        val relativeUrl = "/missions/${missionId.value}"
        val httpRequest = HttpRequest(HttpRequest.missionsUrl(relativeUrl), credentialsProvider)
        val request = setRequest(httpRequest)
        // The header is only sent when a local etag exists; without it the server has nothing to
        // compare and cannot answer 304.
        etag?.let { request.headers["If-None-Match"] = it }
        val response = request.execute()

        // This check must come before parsing, because a 304 response carries no body and
        // JSONObject would fail on it.
        if (response.status == 304) {
            return Result.NotModified
        }

        val json = JSONObject(response.bodyText)
        return Result.Downloaded(MissionJson.mission(json, speciesResolver))
    }
}
