package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.util.coordinates.LV95
import kotlin.math.floor

/**
 * Id of a 5 km occurrence sector. Sectors are the cells of the LV95 grid of Grid.GRID_5000. The
 * id is formed from the sector's LV95 origin in kilometres, y (easting) first: the sector with
 * x = 1200000 and y = 2600000 has id 26001200.
 */
class OccurrenceSectorId(value: Int) : BaseId<Int>(value) {

    /**
     * LV95 x (northing) of the sector origin in metres.
     */
    val x: Int get() = value % 10000 * 1000

    /**
     * LV95 y (easting) of the sector origin in metres.
     */
    val y: Int get() = value / 10000 * 1000

    /**
     * True when the sector origin lies in the Swiss part of the LV95 grid.
     */
    val isSwissSector: Boolean
        get() = x in LocationInfo.switzerlandXRange && y in LocationInfo.switzerlandYRange

    companion object {
        private val SIZE = Grid.GRID_5000.size

        /**
         * Takes the LV95 origin of a sector. Returns null when the point is not a sector origin
         * or lies outside the accepted locations.
         */
        @JvmStatic
        fun fromXY(x: Int, y: Int): OccurrenceSectorId? {
            if (x % SIZE != 0 || y % SIZE != 0 || x !in LocationInfo.acceptedXRange || y !in LocationInfo.acceptedYRange)
                return null
            return OccurrenceSectorId(y / 1000 * 10000 + x / 1000)
        }

        /**
         * The sector containing the location, or null when the location is outside the accepted
         * locations.
         */
        @JvmStatic
        fun fromLocation(location: LocationInfo): OccurrenceSectorId? {
            val xy = LV95.fromWGS84(location.latitude, location.longitude)
            return fromXY(
                (floor(xy.x / SIZE) * SIZE).toInt(),
                (floor(xy.y / SIZE) * SIZE).toInt()
            )
        }
    }
}
