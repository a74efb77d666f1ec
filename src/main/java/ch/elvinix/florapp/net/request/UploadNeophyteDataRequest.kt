/*
 * Sends an observation's neophyte details, its evolution as eradication and its control type, as a
 * PUT to that observation's neophytes endpoint. The observation must already carry a remote id, or
 * execute throws before any request is built. The companion's required lets callers skip the call
 * when neither value is set.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.net.user.CredentialsProvider

import org.json.JSONObject

class UploadNeophyteDataRequest(private val credentialsProvider: CredentialsProvider) :
    CancellableRequest() {

    fun execute(observation: Observation) {
        val remoteId = observation.remoteId
            ?: throw IllegalArgumentException("Remote id must not be null")

        // The remote id fills the {observation} placeholder, so remote id 57 yields
        // .../observations/57/neophytes.json.
        val url =
            "https://obs.plantobs.example/rest/v4/observations/{observation}/neophytes.json".replace(
                "{observation}",
                remoteId.value.toInt().toString()
            )
        val request = setRequest(HttpRequest(url, credentialsProvider))
        request.method = "PUT"
        request.body = requestJSON(observation).toString()
        request.execute()
    }

    /**
     * Only non-null values are added, so an observation with neither value produces {"data":{}}.
     * Both values are sent by their id.
     */
    private fun requestJSON(observation: Observation): JSONObject {
        val data = JSONObject()

        observation.evolution?.let {
            data.put("eradication", it.id)
        }
        observation.control?.let {
            data.put("control_type", it.id)
        }

        return JSONObject().apply {
            put("data", data)
        }
    }

    companion object {

        /**
         * The result is true when at least one of the two fields that requestJSON writes is
         * present.
         */
        fun required(observation: Observation): Boolean {
            return observation.evolution != null || observation.control != null
        }

    }

}
