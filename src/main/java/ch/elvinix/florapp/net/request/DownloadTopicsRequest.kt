/*
 * Fetches topics for a list of id and version keys with one GET to the missions API and turns the
 * JSON array in the reply into Topic objects. execute builds the ids query, runs the HttpRequest
 * returned by setRequest and passes the body text to topics. topics drops every entry that has no
 * name value or whose name does not give a translated string.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.missions.Topic
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.getAnyOrNull

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A null credentialsProvider means the request sends no Authorization header and gets no retry
 * after a 401.
 */
class DownloadTopicsRequest(private val credentialsProvider: CredentialsProvider?): CancellableRequest() {

    class TopicKey(val id: Int, val version: String)

    /** Throws: [HttpException] and subclasses, [IOException]  */
    fun execute(keys: List<TopicKey>): List<Topic> {
        // Keys without a version are sent as the bare id
        val params = if (keys.isNotEmpty()) "?ids=${keys.joinToString(",") {
            if (it.version.isEmpty()) "${it.id}" else "${it.id}:${it.version}" }}" else ""
        /**
         * For keys (3, "v2") and (7, "") the path becomes /topics?ids=3:v2,7, while an empty key
         * list asks for plain /topics.
         */
        val url = HttpRequest.missionsUrl("/topics$params")
        val request = setRequest(HttpRequest(url, credentialsProvider))
        return topics(request.execute().bodyText)
    }

    @Throws(JSONException::class)
    private fun topics(bodyText: String): List<Topic> {
        val jsonArray = JSONArray(bodyText)

        return (0 until jsonArray.length())
            .map { jsonArray.getJSONObject(it) }
            .filter { it.getAnyOrNull("name") != null }
            .mapNotNull {
                // mapNotNull skips any entry for which translatedString yields null, and getInt or
                // getString throw JSONException when id, version or priority is missing.
                MissionJson.translatedString(it.get("name"))?.let { name ->
                    Topic(
                        id = TopicId(it.getInt("id")),
                        version = it.getString("version"),
                        name = name,
                        priority = it.getInt("priority")
                    )
                }
            }
    }

}
