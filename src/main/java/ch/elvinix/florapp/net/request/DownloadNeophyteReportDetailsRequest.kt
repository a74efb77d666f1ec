/*
 * Fetches per-species report details for one tile of a neophyte grid from a public endpoint and
 * turns the JSON "data" array into NeophyteReportDetails. execute builds the URL from the tile
 * coordinates, the resolution size and the species ids. It runs the request through the
 * cancellable base so cancel() can abort it, then hands the body to result. result walks the array
 * and keeps only entries whose taxon resolves locally. readDetailsFromJSON builds three optional
 * sections: observations, controls and surveys. Each section is dropped when its count is null or
 * neither of its dates parses.
 */
package ch.elvinix.florapp.net.request

import android.util.Log

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.Control
import ch.elvinix.florapp.domain.model.Evolution
import ch.elvinix.florapp.domain.model.NeophyteReportDetails
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.util.extension.getIntOrNull
import ch.elvinix.florapp.util.extension.parseISODateOrNull

import org.json.JSONObject

/**
 * Download the server detail data for a neophyte report binned in tiles. The request is done for
 * a single tile and for a given set of species.
 */
internal class DownloadNeophyteReportDetailsRequest(
    private val speciesResolver: SpeciesResolver,
) : CancellableRequest() {

    /**
     * Download the details for the given [species] in the tile determined by the [x] and [y]
     * coordinates at the given [resolution].
     */
    fun execute(
        x: Double,
        y: Double,
        resolution: NeophyteReportResolution,
        species: Set<Species>,
    ): List<NeophyteReportDetails> {
        // Ids are sorted so the same species set always yields the same query string, e.g. ids 12,
        // 5 and 7 give "5,7,12".
        val speciesPart = species.map { it.id.value.toInt() }.sorted().joinToString(",")
        // Coordinates are truncated with toInt(), so 2600500.7 becomes 2600500, and the resolution
        // is written as its size.
        @Suppress("SpellCheckingInspection")
        val relativeUrl =
            "https://records.example/rest/public/v4/neophytes/resolutions/{resolution}/x/{y}/y/{x}/reports?taxa={species}"
                .replace("{resolution}", resolution.size.toString())
                .replace("{x}", x.toInt().toString())
                .replace("{y}", y.toInt().toString())
                .replace("{species}", speciesPart)

        // Built without a credentials provider, unlike the mission requests.
        val request = setRequest(HttpRequest(relativeUrl))
        val response = request.execute()
        return result(response.bodyText)
    }

    /**
     * Throws JSONException if the body is not an object with a "data" array. Entries with unknown
     * species are skipped, so the list can be shorter than the array.
     */
    private fun result(bodyText: String): List<NeophyteReportDetails> {
        val data = JSONObject(bodyText).getJSONArray("data")
        val result = mutableListOf<NeophyteReportDetails>()
        for (i in 0 until data.length()) {
            readDetailsFromJSON(data.getJSONObject(i))?.let { result.add(it) }
        }
        return result
    }

    /**
     * Returns null only for a taxon that speciesResolver does not know. A missing taxon_id makes
     * getInt throw instead.
     */
    private fun readDetailsFromJSON(json: JSONObject): NeophyteReportDetails? {
        val speciesId = SpeciesId(json.getInt("taxon_id"))
        val species = speciesResolver.resolve(speciesId)

        if (species == null) {
            Log.w(DownloadNeophyteReportDetailsRequest::class.simpleName, "Unknown species $speciesId")
            return null
        }

        // A null obs_count means there is no observation section. When the count is present,
        // obs_f_date and obs_l_date must exist or getString throws.
        val observationInfo = if (json.isNull("obs_count")) {
            null
        } else {
            val obsCount = json.getInt("obs_count")
            val obsFirstDate = json.getString("obs_f_date").parseISODateOrNull()
            val obsLastDate = json.getString("obs_l_date").parseISODateOrNull()
            val obsLastPresence = json.getIntOrNull("obs_l_presence")?.let { Presence.fromId(it) }
            val obsLastAbundance = json.getIntOrNull("obs_l_abundance")?.let { Abundance.fromId(it) }
            // The section is discarded when neither date parsed, e.g. a count of 3 with both dates
            // unparseable still gives null.
            NeophyteReportDetails.ObservationInfo(
                obsCount,
                obsFirstDate,
                obsLastDate,
                obsLastPresence,
                obsLastAbundance
            ).takeIf { it.startDate != null || it.endDate != null }
        }

        // Follows the observation pattern, with the min and max control types mapped through
        // Control.fromId; a type stays null when getIntOrNull yields null.
        val controlInfo = if (json.isNull("controls_count")) {
            null
        } else {
            val controlsCount = json.getInt("controls_count")
            val controlsFirstDate = json.getString("controls_f_date").parseISODateOrNull()
            val controlsLastDate = json.getString("controls_l_date").parseISODateOrNull()
            val controlsMinType = json.getIntOrNull("controls_min_type")?.let { Control.fromId(it) }
            val controlsMaxType = json.getIntOrNull("controls_max_type")?.let { Control.fromId(it) }
            NeophyteReportDetails.ControlInfo(
                controlsCount,
                controlsFirstDate,
                controlsLastDate,
                controlsMinType,
                controlsMaxType
            ).takeIf { it.startDate != null || it.endDate != null }
        }

        // Surveys also carry the last abundance, and their min and max types map through
        // Evolution.fromId.
        val surveyInfo = if (json.isNull("survey_count")) {
            null
        } else {
            val surveyCount = json.getInt("survey_count")
            val surveyFirstDate = json.getString("survey_f_date").parseISODateOrNull()
            val surveyLastDate = json.getString("survey_l_date").parseISODateOrNull()
            val surveyMinType = json.getIntOrNull("survey_min_type")?.let { Evolution.fromId(it) }
            val surveyMaxType = json.getIntOrNull("survey_max_type")?.let { Evolution.fromId(it) }
            val surveyLastAbundance = json.getIntOrNull("survey_l_abundance")?.let { Abundance.fromId(it) }
            NeophyteReportDetails.EvolutionInfo(
                surveyCount,
                surveyFirstDate,
                surveyLastDate,
                surveyMinType,
                surveyMaxType,
                surveyLastAbundance
            ).takeIf { it.startDate != null || it.endDate != null }
        }
        // Any of the three sections may be null, but the species is always set.
        return NeophyteReportDetails(species, observationInfo, controlInfo, surveyInfo)
    }

    companion object
}
