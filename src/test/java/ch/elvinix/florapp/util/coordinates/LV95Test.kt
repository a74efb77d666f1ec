package ch.elvinix.florapp.util.coordinates

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The Swiss projections against swisstopo's published reference point: 46°02'38.87" N, 8°43'49.79" E is LV95
 * E 2 700 000, N 1 100 000 (LV03 y 700 000, x 100 000); the approximate formulas are within about a metre of it.
 */
class LV95Test {
    private val latitude = 46 + 2 / 60.0 + 38.87 / 3600
    private val longitude = 8 + 43 / 60.0 + 49.79 / 3600

    @Test
    fun wgs84GoesToTheSwissGridWithXTheNorthingAndYTheEasting() {
        val precise = LV95.fromWGS84(latitude, longitude)
        assertEquals(1_100_000.0, precise.x, 0.5)
        assertEquals(2_700_000.0, precise.y, 0.5)

        val approximate = LV95.fromWGS84(latitude, longitude, precise = false)
        assertEquals(1_099_999.97, approximate.x, 0.01)
        assertEquals(2_699_999.76, approximate.y, 0.01)

        val lv03 = LV03.fromWGS84(latitude, longitude)
        assertEquals(99_999.97, lv03.x, 0.01)
        assertEquals(699_999.76, lv03.y, 0.01)
    }

    @Test
    fun swissGridGoesBackToWgs84() {
        val precise = LV95.toWGS84(1_100_000.0, 2_700_000.0)
        assertEquals(latitude, precise.latitude, 1e-5)
        assertEquals(longitude, precise.longitude, 1e-5)

        val approximate = LV95.toWGS84(1_100_000.0, 2_700_000.0, precise = false)
        assertEquals(latitude, approximate.latitude, 2e-5)
        assertEquals(longitude, approximate.longitude, 2e-5)

        // the grid's own round trip, as the map's grid lines take it, holds to the centimetre
        val bern = LV95.fromWGS84(46.95, 7.44)
        val back = LV95.toWGS84(bern.x, bern.y)
        assertEquals(46.95, back.latitude, 1e-7)
        assertEquals(7.44, back.longitude, 1e-7)
    }
}
