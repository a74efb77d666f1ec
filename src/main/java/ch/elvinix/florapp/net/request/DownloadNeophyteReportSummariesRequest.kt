/*
 * Downloads gridded neophyte report summaries for a viewport at a chosen resolution. The bounds
 * are converted to LV95, shifted by fixed offsets and rounded into a y-first bbox. `result` then
 * reads the top-level JSON array into `NeophyteReportSummary` cells.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.NeophyteReportSummary
import ch.elvinix.florapp.domain.model.NeophyteReportSummaryType
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.util.coordinates.LV95
import kotlin.math.roundToInt
import org.json.JSONArray

class DownloadNeophyteReportSummariesRequest : CancellableRequest() {
    fun execute(
        bounds: CoordinateBounds,
        resolution: NeophyteReportResolution,
        species: Set<Species>,
    ): List<NeophyteReportSummary> {
        val max = LV95.fromWGS84(bounds.northEast.latitude, bounds.northEast.longitude)
        val min = LV95.fromWGS84(bounds.southWest.latitude, bounds.southWest.longitude)
        // The ids are sorted so the same species set always produces the same URL, for example
        // "3,12".
        val speciesIds = species.map { it.id.value }.sorted().joinToString(",")

        val url =
            "https://obs.elvinix.ch/rest/public/v4/neophytes/resolutions/{resolution}/reports?bbox={ymin},{xmin},{ymax},{xmax}&taxa={species}"
                .replace("{resolution}", resolution.size.toString())
                .replace("{xmin}", (min.x - 1_000_000).roundToInt().toString())
                .replace("{xmax}", (max.x - 1_000_000).roundToInt().toString())
                .replace("{ymin}", (min.y - 2_000_000).roundToInt().toString())
                .replace("{ymax}", (max.y - 2_000_000).roundToInt().toString())
                .replace("{species}", speciesIds)

        val response = setRequest(HttpRequest(url)).execute()
        return result(response.bodyText, resolution)
    }

    private fun result(
        body: String,
        resolution: NeophyteReportResolution,
    ): List<NeophyteReportSummary> {
        val json = JSONArray(body)

        // `and` binds tighter than `==`, so this tests whether the size is odd. With size 5, a
        // cell at x = 120 becomes 120.5. With size 10 it stays at 120.0.
        val offset = if (resolution.size and 1 == 1) 0.5 else 0.0
        val summaries = mutableListOf<NeophyteReportSummary>()
        for (index in 0 until json.length()) {
            val summary = json.getJSONObject(index)
            // The legend number is mapped by `NeophyteReportSummaryType.fromId`, and what happens
            // for an unknown number is decided there.
            val type = NeophyteReportSummaryType.fromId(summary.getInt("legend"))
            summaries +=
                NeophyteReportSummary(type, summary.getInt("y") + offset, summary.getInt("x") + offset, resolution)
        }
        return summaries
    }
}
