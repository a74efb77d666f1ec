/*
 * Holds one position fix in WGS84 degrees with its accuracy, time and source, and compares fixes
 * by all five values. The companion defines an accepted latitude and longitude box and converts
 * its corners to LV95 to get matching integer x and y ranges. It also supplies the haversine
 * distance that the instance method distanceTo passes its own and the other fix's coordinates to.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.util.coordinates.LV95
import java.io.Serializable
import java.util.Date
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class LocationInfo(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Float,
        val time: Date,
        val source: LocationSource
) : Serializable {
    /**
     * True only when both coordinates lie inside the inclusive companion ranges: 47.0/8.0 passes,
     * 40.9/8.0 fails, and NaN never passes.
     */
    val isAcceptedLocation: Boolean
        get() = acceptedLatitudeRange.contains(latitude) && acceptedLongitudeRange.contains(longitude)

    /**
     * Builds a new fix that keeps every value but accuracy and leaves the receiver unchanged.
     */
    fun withAccuracy(accuracy: Float): LocationInfo {
        return LocationInfo(latitude, longitude, accuracy, time, source)
    }

    fun distanceTo(info: LocationInfo): Float {
        return distanceTo(latitude, longitude, info.latitude, info.longitude)
    }

    override fun equals(other: Any?): Boolean {
        return other is LocationInfo
                && other.latitude == latitude
                && other.longitude == longitude
                && other.accuracy == accuracy
                && other.time == time
                && other.source == source
    }

    override fun hashCode(): Int {
        // Boxes the same five values that equals compares, so equal fixes get equal hashes.
        return arrayOf(latitude, longitude, accuracy, time, source).contentHashCode()
    }

    companion object {
        // acceptable WGS84 coordinates, spanned diagonally from SW to NE
        private val acceptedLatitudeRange = 41.0..56.0 // range of latitude
        private val acceptedLongitudeRange = -5.0..19.0 // range of longitude

        // the same diagonal corner coordinates in LV95
        private val acceptedSouthWest = LV95.fromWGS84(acceptedLatitudeRange.start, acceptedLongitudeRange.start)
        private val acceptedNorthEast = LV95.fromWGS84(acceptedLatitudeRange.endInclusive, acceptedLongitudeRange.endInclusive)

        val switzerlandXRange = 1_060_000..1_320_000
        val switzerlandYRange = 2_460_000..2_840_000

        /**
         * These ranges read the LV95 corners above, which read the degree ranges, so the
         * declarations must keep this order because companion values are initialised top to
         * bottom.
         */
        val acceptedXRange = acceptedSouthWest.x.roundToInt()..acceptedNorthEast.x.roundToInt()
        val acceptedYRange = acceptedSouthWest.y.roundToInt()..acceptedNorthEast.y.roundToInt()

        fun distanceTo(
                fromLatitude: Double,
                fromLongitude: Double,
                toLatitude: Double,
                toLongitude: Double
        ): Float {
            // haversine formula with the mean earth radius in metres
            val deltaLatitude = Math.toRadians(toLatitude - fromLatitude)
            val deltaLongitude = Math.toRadians(toLongitude - fromLongitude)
            val sinLatitude = sin(deltaLatitude / 2)
            val sinLongitude = sin(deltaLongitude / 2)
            val a = sinLatitude * sinLatitude +
                    cos(Math.toRadians(fromLatitude)) * cos(Math.toRadians(toLatitude)) * sinLongitude * sinLongitude
            // Example: from 47.0/8.0 to 48.0/8.0, a is about 7.615e-5 and the central angle about
            // 0.017453 radians, which gives about 111195 metres.
            return (2 * atan2(sqrt(a), sqrt(1 - a)) * 6371e3).toFloat()
        }
    }
}
