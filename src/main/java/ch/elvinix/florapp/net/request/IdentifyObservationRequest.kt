/*
 * Sends an observation's date, optional coordinates, optional photos and required species ids as
 * JSON to a public identification service and returns the species it proposes. With no images the
 * coordinates endpoint is used, otherwise the images endpoint. Each entry of the reply's data
 * array is resolved through SpeciesResolver. Entries the resolver cannot resolve are dropped, and
 * a missing probability becomes 0.
 */
package ch.elvinix.florapp.net.request

import android.util.Base64

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.util.extension.formatISODate
import ch.elvinix.florapp.util.extension.getDoubleOrNull

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class IdentifyObservationRequest : CancellableRequest() {

    class RequestData(
        val images: List<ByteArray>,
        val latitude: Double?,
        val longitude: Double?,
        val date: Date,
        val requiredSpecies: List<SpeciesId>
    )

    class IdentifiedSpecies(val species: Species, val probability: Float)

    /** Throws: [HttpException] and subclasses, [IOException]  */
    fun execute(data: RequestData, resolver: SpeciesResolver): List<IdentifiedSpecies> {
        val url = if (data.images.isEmpty())
            "https://identify.example/api/v1/public/identify/coordinates"
        else
            "https://identify.example/api/v1/public/identify/images"

        /**
         * No credentials are passed, so no Authorization header is sent and a 401 is not retried.
         */
        val request = HttpRequest(url).apply {
            method = "POST"
            body = requestJSON(data).toString()
        }
        val response = setRequest(request).execute();
        val predictions = JSONObject(response.bodyText).getJSONArray("data")
        return (0 until predictions.length()).map { predictions.getJSONObject(it) }
            .mapNotNull {
                // A missing taxon_id throws JSONException and aborts the whole result rather than
                // skipping the entry.
                val species = resolver.resolve(SpeciesId(it.getInt("taxon_id")))
                if (species != null) {
                    IdentifiedSpecies(species, it.getDoubleOrNull("probability")?.toFloat() ?: 0f)
                }
                else null
            }
    }

    /**
     * lat and lon are Double?, so the Object overload of put is used and a null coordinate leaves
     * its key out, while num_taxon_ids is fixed at 100.
     */
    private fun requestJSON(data: RequestData): JSONObject = JSONObject()
        .put("lat", data.latitude)
        .put("lon", data.longitude)
        .put("date", data.date.formatISODate())
        .put("num_taxon_ids", 100)
        .also { json ->
            if (data.requiredSpecies.isNotEmpty())
                // req_taxon_ids and images are added only when their lists are non-empty.
                json.put("req_taxon_ids", JSONArray(data.requiredSpecies.map { it.value }))
            if (data.images.isNotEmpty())
                json.put("images", JSONArray(data.images.map {
                    // NO_WRAP keeps each Base64 string free of line breaks.
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }))
        }

}
