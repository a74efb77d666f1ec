/*
 * Represents a latitude/longitude rectangle given by two corner Coordinates and derives its center
 * and span from them. Builder tracks the minimum and maximum latitude and longitude over
 * everything it includes; build() then puts the minimums into the south-west corner and the
 * maximums into the north-east corner. For example, including (46, 7) and (47, 8) builds
 * south-west (46, 7) and north-east (47, 8).
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

/**
 * Geographical bounds given by their south-west and north-east corners.
 */
@Suppress("unused")
class CoordinateBounds(val southWest: Coordinate, val northEast: Coordinate): Serializable {

    /**
     * Both corners are equal when, for example, the Builder has included only one coordinate.
     */
    val isPoint: Boolean get() = southWest == northEast

    /**
     * Plain arithmetic midpoint of each axis; for example, latitudes 46 and 48 give 47.
     */
    val center: Coordinate
        get() = Coordinate(
            (southWest.latitude + northEast.latitude) / 2,
            (southWest.longitude + northEast.longitude) / 2
        )

    /**
     * North-east minus south-west on each axis; the deltas are non-negative only when the corners
     * are ordered this way, as build() produces them.
     */
    val span: CoordinateSpan
        get() = CoordinateSpan(
            northEast.latitude - southWest.latitude,
            northEast.longitude - southWest.longitude
        )

    override fun equals(other: Any?): Boolean {
        if (other is CoordinateBounds) {
            if (other.southWest == southWest && other.northEast == northEast) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf(southWest, northEast))
    }

    class Builder {
        /**
         * Each bound starts at the opposite extreme, so the first included coordinate replaces all
         * four.
         */
        private var latitudeMin = Double.MAX_VALUE
        private var longitudeMin = Double.MAX_VALUE
        private var latitudeMax = -Double.MAX_VALUE
        private var longitudeMax = -Double.MAX_VALUE
        private var count = 0

        fun isEmpty(): Boolean {
            return count == 0
        }

        fun include(coordinate: Coordinate) {
            latitudeMin = min(latitudeMin, coordinate.latitude)
            latitudeMax = max(latitudeMax, coordinate.latitude)
            longitudeMin = min(longitudeMin, coordinate.longitude)
            longitudeMax = max(longitudeMax, coordinate.longitude)
            count += 1
        }

        /**
         * Includes both corners, so count grows by two.
         */
        fun include(bounds: CoordinateBounds) {
            include(bounds.southWest)
            include(bounds.northEast)
        }

        /**
         * On an empty builder this yields south-west (MAX_VALUE, MAX_VALUE) and north-east
         * (-MAX_VALUE, -MAX_VALUE); isEmpty tells this case apart.
         */
        fun build(): CoordinateBounds {
            return CoordinateBounds(
                Coordinate(latitudeMin, longitudeMin),
                Coordinate(latitudeMax, longitudeMax)
            )
        }
    }
}
