package ch.elvinix.florapp.data

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.net.request.DownloadNeophyteReportOccurrencesRequest
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.util.coordinates.LV03
import ch.elvinix.florapp.util.coordinates.LV95
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.security.NoSuchAlgorithmException
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.days

/**
 * Takes care of loading and caching the neophyte report occurrences.
 */
class NeophyteReportOccurrencesManager(
    cacheDir: File,
    private val speciesResolver: SpeciesResolver
) {
    /**
     * Cached results expire after one day.
     */
    private val cache = FileCache(cacheDir, maxCacheAgeMillis)

    /**
     * These hold the last result, so a repeated key is answered without reading the file cache.
     */
    private var currentKey: String = ""
    private var currentOccurrences: List<NeophyteReportOccurrence> = emptyList()

    /**
     * Get the list of reported neophyte occurrences for a specific geographical area (north, south, east and west
     * bounds) on map and for a list of reported species.
     *
     * @param bounds The geographical bounds.
     * @param reportedSpecies List of reported species.
     * @return List of occurrences.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun occurrences(
        bounds: CoordinateBounds,
        reportedSpecies: Set<Species>
    ): List<NeophyteReportOccurrence> {
        // Extend the bounds by half the size on each side
        val lv03South = LV03.fromWGS84(
            bounds.southWest.latitude - bounds.span.latitudeDelta / 2,
            bounds.southWest.longitude - bounds.span.longitudeDelta / 2
        )
        // Extending by half the span on each side doubles the queried area. A view 0.02° tall
        // queries 0.04°.
        val lv03North = LV03.fromWGS84(
            bounds.northEast.latitude + bounds.span.latitudeDelta / 2,
            bounds.northEast.longitude + bounds.span.longitudeDelta / 2
        )

        // Keep only the coordinates with an accuracy of 500 m to allow efficient caching
        var lv03Left = lv03South.x.roundDown(500)
        // The bounds are rounded outward to a 500 m grid, so small pans give the same key. For
        // example, 600123.4 becomes 600000 on the low side and 600500 on the high side.
        val lv03Right = lv03North.x.roundUp(500)
        var lv03Top = lv03South.y.roundDown(500)
        val lv03Bottom = lv03North.y.roundUp(500)

        // Sorting the IDs keeps the key independent of the set's iteration order.
        val speciesIds = reportedSpecies.map { it.id.value.toInt() }.sorted().joinToString(",")
        val key = "$lv03Top|$lv03Left|$lv03Bottom|$lv03Right|$speciesIds"

        if (key == currentKey) {
            return currentOccurrences
        }

        // Check if the occurrence data is already in the cache
        val cachedData = cache.data(key)
        if (cachedData != null) {
            currentKey = key
            currentOccurrences = decodeOccurrences(cachedData)
            return currentOccurrences
        }

        // The rounded LV03 values are shifted into LV95 by the fixed 1000000 and 2000000 offsets,
        // then converted back to WGS84. This way the request covers the same grid as the key.
        val correctedBounds = CoordinateBounds(
            LV95.toWGS84(1000000.0 + lv03Left, 2000000.0 + lv03Top),
            LV95.toWGS84(1000000.0 + lv03Right, 2000000.0 + lv03Bottom)
        )

        val request = DownloadNeophyteReportOccurrencesRequest(speciesResolver)
        val occurrences = withCancellableRequest(request) {
            it.execute(correctedBounds, reportedSpecies)
        }
        // The in-memory key changes only after a successful fetch. A failed or cancelled request
        // leaves the previous result in place.
        cache.putData(key, encodeOccurrences(occurrences))
        currentKey = key
        currentOccurrences = occurrences
        return occurrences
    }

    private fun decodeOccurrences(data: ByteArray): List<NeophyteReportOccurrence> {
        ObjectInputStream(ByteArrayInputStream(data)).use {
            // The unchecked cast expects the data to have been written by encodeOccurrences.
            return it.readObject() as List<NeophyteReportOccurrence>
        }
    }

    private fun encodeOccurrences(occurrences: List<NeophyteReportOccurrence>): ByteArray {
        val outStream = ByteArrayOutputStream()
        ObjectOutputStream(outStream).use {
            it.writeObject(occurrences)
        }
        return outStream.toByteArray()
    }

    private fun Double.roundUp(to: Int): Int {
        // Adding to - 1 before truncating rounds up. For example, 1234 with 500 gives 1733, and
        // 1733 - 233 = 1500.
        val value = this.roundToInt() + to - 1
        return value - value % to
    }

    private fun Double.roundDown(to: Int): Int {
        val value = this.roundToInt()
        return value - value % to
    }

    companion object {
        private val maxCacheAgeMillis = 1.days
    }
}
