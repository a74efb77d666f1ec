/*
 * Fetches neophyte report summaries for a map area, reusing earlier answers where it can. The
 * requested resolution is matched to a supported one, and the area is widened and snapped to that
 * resolution's grid in LV95 meters. The snapped area and the sorted species ids form a key. That
 * key is checked first against the last answer held in memory, then against a file cache of
 * serialized lists. Only on a miss is a download made, and its result is written back to the
 * cache.
 */
package ch.elvinix.florapp.data

import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.NeophyteReportSummary
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.net.request.DownloadNeophyteReportSummariesRequest
import ch.elvinix.florapp.net.request.NeophyteReportResolution
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.util.coordinates.LV95
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class NeophyteReportSummariesManager(file: File) {

    /**
     * The file cache is given the one-day maximum age from the companion object.
     */
    private var cache = FileCache(file, maxCacheAgeMillis)
    /**
     * Holds the last answer in memory; the empty start key never matches, since every built key
     * contains separators.
     */
    private var currentKey = ""
    private var currentSummaries = emptyList<NeophyteReportSummary>()

    suspend fun summaries(bounds: CoordinateBounds, resolutionSize: Int, reportableSpecies: Set<Species>): List<NeophyteReportSummary> {
        val resolution = closestSquareSize(resolutionSize)
        val gridSize = gridSize(resolution)

        val rawSw = LV95.fromWGS84(bounds.southWest.latitude, bounds.southWest.longitude)
        val rawNe = LV95.fromWGS84(bounds.northEast.latitude, bounds.northEast.longitude)

        // Expand query to catch boundary resolutions, and snap to grid
        val swLng = roundDown(rawSw.x - resolution.size, gridSize)
        val neLng = roundUp(rawNe.x + resolution.size, gridSize)
        val swLat = roundDown(rawSw.y - resolution.size, gridSize)
        val neLat = roundUp(rawNe.y + resolution.size, gridSize)

        // Species ids are sorted, so sets with the same members but a different iteration order
        // still share a key.
        val key = "${resolution.size}|$swLat|$swLng|$neLat|$neLng|${reportableSpecies.map { it.id.value }.sorted().joinToString(",")}"
        if (key == currentKey) return currentSummaries

        val summaries = cache.data(key)?.let { decodeSummaries(it) } ?: run {
            val expandedBounds = CoordinateBounds(
                LV95.toWGS84(swLng.toDouble(), swLat.toDouble()),
                LV95.toWGS84(neLng.toDouble(), neLat.toDouble()),
            )
            val request = DownloadNeophyteReportSummariesRequest()
            // On a miss, the snapped and widened area is converted back to WGS84 and downloaded,
            // so the cached data covers exactly the keyed area.
            val result = withCancellableRequest(request) { it.execute(expandedBounds, resolution, reportableSpecies) }
            cache.putData(key, encodeSummaries(result))
            result
        }

        currentKey = key
        currentSummaries = summaries
        return summaries
    }

    private fun decodeSummaries(bytes: ByteArray): List<NeophyteReportSummary> {
        // Java serialization is used in both directions, so the summary types must stay
        // serializable for cached entries to decode.
        return ObjectInputStream(ByteArrayInputStream(bytes)).use {
            @Suppress("UNCHECKED_CAST")
            it.readObject() as List<NeophyteReportSummary>
        }
    }

    private fun encodeSummaries(summaries: List<NeophyteReportSummary>): ByteArray {
        return ByteArrayOutputStream().also {
            ObjectOutputStream(it).use { oos -> oos.writeObject(summaries) }
        }.toByteArray()
    }

    /** Finds the [NeophyteReportResolution] which size is the nearest to [resolutionSize]. */
    private fun closestSquareSize(resolutionSize: Int): NeophyteReportResolution {
        var closest = NeophyteReportResolution.RESOLUTION_25
        var minDiff = Int.MAX_VALUE
        for (info in squareInfos) {
            val diff = abs(info.resolution.size - resolutionSize)
            // The strict comparison keeps the earlier list entry when two sizes are equally close.
            if (diff < minDiff) {
                minDiff = diff
                closest = info.resolution
            }
        }
        return closest
    }

    /** Returns the grid size in meters for the given [resolution]. */
    private fun gridSize(resolution: NeophyteReportResolution): Int {
        // Any resolution missing from squareInfos falls back to a 1000 m grid.
        return squareInfos.firstOrNull { it.resolution == resolution }?.gridSize ?: 1000
    }

    private fun roundUp(coordinate: Double, gridSize: Int): Int {
        // For example, 1200001 with grid 1000 becomes 1201000, while an exact multiple like
        // 1200000 stays unchanged.
        val value = coordinate.roundToInt() + gridSize - 1
        return value - value % gridSize
    }

    private fun roundDown(coordinate: Double, gridSize: Int): Int {
        // The remainder is subtracted after rounding to whole meters, so positive values move down
        // to the grid line.
        val value = coordinate.roundToInt()
        return value - value % gridSize
    }

    private data class SquareInfo(val resolution: NeophyteReportResolution, val gridSize: Int)

    companion object {
        private val maxCacheAgeMillis = 1.toDuration(DurationUnit.DAYS)

        /**
         * Coarser resolutions map to larger grids, giving more snapping and fewer distinct cache
         * keys when zoomed out.
         */
        private val squareInfos = listOf(
            SquareInfo(NeophyteReportResolution.RESOLUTION_25, 1000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_50, 1000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_100, 2000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_200, 4000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_500, 10000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_1000, 20000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_2500, 50000),
            SquareInfo(NeophyteReportResolution.RESOLUTION_5000, 100000),
        )
    }
}
