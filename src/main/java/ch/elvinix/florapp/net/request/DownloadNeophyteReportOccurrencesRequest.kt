/*
 * Fetches individual neophyte occurrence records for a map viewport and a set of species, and
 * groups them by location. `execute` converts the WGS84 bounds to LV95 and then shifts them into a
 * legacy grid. It uses that grid both to build the query and to filter the response. `result`
 * parses the JSON records and nests them first by coordinate, then by resolved species. It then
 * flattens that nesting into one `NeophyteReportOccurrence` per distinct point.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.Control
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.util.coordinates.LV95
import ch.elvinix.florapp.util.coordinates.XY
import ch.elvinix.florapp.util.extension.getIntOrNull
import ch.elvinix.florapp.util.extension.parseOrNull
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

class DownloadNeophyteReportOccurrencesRequest(private val speciesResolver: SpeciesResolver) : CancellableRequest() {
    fun execute(bounds: CoordinateBounds, species: Set<Species>): List<NeophyteReportOccurrence> {
        val min = LV95.fromWGS84(bounds.southWest.latitude, bounds.southWest.longitude)
        val max = LV95.fromWGS84(bounds.northEast.latitude, bounds.northEast.longitude)

        // The offsets are plain subtraction. For example, min.x = 1_200_000.4 becomes 200_000.4,
        // which `roundToInt` turns into "200000" in the URL. The unrounded values are kept for
        // filtering in `result`.
        val minLegacy = XY(min.x - 1_000_000, min.y - 2_000_000)
        val maxLegacy = XY(max.x - 1_000_000, max.y - 2_000_000)

        // Sorting makes the parameter independent of set order, so {12, 3} becomes "3,12". An
        // empty set yields an empty taxa value.
        val speciesIds = species.map { it.id.value }.sorted().joinToString(",")

        // The bbox lists y before x. The query also caps the answer at 1000 records.
        val url = "https://obs.elvinix.ch/rest/public/v4/neophytes/simplified/occurrences.json?bbox={ymin},{xmin},{ymax},{xmax}&taxa={species}&limit=1000"
            .replace("{xmin}", minLegacy.x.roundToInt().toString())
            .replace("{xmax}", maxLegacy.x.roundToInt().toString())
            .replace("{ymin}", minLegacy.y.roundToInt().toString())
            .replace("{ymax}", maxLegacy.y.roundToInt().toString())
            .replace("{species}", speciesIds)

        val response = setRequest(HttpRequest(url)).execute()
        return result(response.bodyText, minLegacy, maxLegacy)
    }

    private fun result(body: String, min: XY, max: XY): List<NeophyteReportOccurrence> {
        val json = JSONObject(body)
        val data = json.getJSONArray("data")

        val occurrences = mutableMapOf<XY, MutableMap<Species, MutableList<NeophyteReportOccurrence.Observation>>>()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)

        for (i in 0 until data.length()) {
            val occurrence = data.getJSONObject(i)
            // The service's "y" field feeds the app's x and its "x" field feeds y, which mirrors
            // the y-first bbox order.
            val x = occurrence.getDouble("y")
            val y = occurrence.getDouble("x")

            // This drops records outside the unrounded legacy box, including points the server
            // returned because of the rounded bbox edges.
            if (!(x < min.x || x > max.x || y < min.y || y > max.y)) {
                // A record whose date `parseOrNull` cannot turn into a value, or whose taxon the
                // resolver does not know, is skipped rather than failing the whole response.
                val date = dateFormat.parseOrNull(occurrence.getString("obs_date")) ?: continue

                val speciesId = SpeciesId(occurrence.getInt("taxon_id"))
                val species = speciesResolver.resolve(speciesId) ?: continue

                val presence = occurrence.getIntOrNull("presence")?.let { Presence.fromId(it) }
                val abundance = occurrence.getIntOrNull("abundance_code")?.let { Abundance.fromId(it) }
                val control = occurrence.getIntOrNull("control_type")?.let { Control.fromId(it) }

                val observation = NeophyteReportOccurrence.Observation(date, presence, abundance, control)

                // Records with exactly equal coordinates share one entry, and observations of the
                // same species there are appended to one list.
                val coordinates = XY(x, y)
                occurrences
                    .getOrPut(coordinates) { mutableMapOf() }
                    .getOrPut(species) { mutableListOf() }
                    .add(observation)
            }
        }

        // `mutableMapOf` keeps insertion order, so the points, and the species within each point,
        // appear in the order they were first seen in the response.
        return occurrences.map { (coordinates, speciesMap) ->
            val species = speciesMap.map { (species, observations) ->
                NeophyteReportOccurrence.OccurrenceSpecies(species, observations)
            }
            NeophyteReportOccurrence(coordinates.x, coordinates.y, species)
        }
    }
}
