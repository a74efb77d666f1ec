/*
 * Requests mission protocols, optionally restricted to given id/version keys, and parses the
 * returned JSON array into `Protocol` objects. Entries without a usable translated description are
 * left out.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.missions.Protocol
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.getAnyOrNull
import org.json.JSONArray

class DownloadProtocolsRequest(private val credentialsProvider: CredentialsProvider?) : CancellableRequest() {
    fun execute(updateKeys: List<ProtocolKey>): List<Protocol> {
        val protocolQuery = if (updateKeys.isNotEmpty()) {
            val protocolKeysString = updateKeys.joinToString(",") {
                // A key with an empty version is sent as its bare id. For example, keys (4, "")
                // and (7, "2") give "?ids=4,7:2".
                if (it.version.isEmpty()) it.id.toString() else "${it.id}:${it.version}"
            }
            "?ids=$protocolKeysString"
        } else {
            ""
        }
        val url = HttpRequest.missionsUrl("/protocols$protocolQuery")
        // The credentials provider may be null and is passed through unchanged to `HttpRequest`.
        val response = setRequest(HttpRequest(url, credentialsProvider))
            .execute()
        return protocols(response.bodyText)
    }

    private fun protocols(body: String): List<Protocol> {
        val array = JSONArray(body)
        val protocols = mutableListOf<Protocol>()
        for (i in 0 until array.length()) {
            val protocol = array.getJSONObject(i)
            // An entry is skipped when "description" is absent or when
            // `MissionJson.translatedString` returns null for it. A missing "id" or "version"
            // still throws.
            val description = protocol.getAnyOrNull("description")?.let { MissionJson.translatedString(it) } ?: continue
            protocols += Protocol(protocol.getInt("id"), protocol.getString("version"), description)
        }
        return protocols
    }

    class ProtocolKey(val id: Int, val version: String)
}
