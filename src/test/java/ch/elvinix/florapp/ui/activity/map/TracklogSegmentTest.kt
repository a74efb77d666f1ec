package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Date

/** How the map splits a tracklog into the lines it draws. */
class TracklogSegmentTest {
    // 1e-4 degrees of latitude: about 11 m
    private fun point(minutes: Int, northOffset: Int) =
        LocationInfo(46.95 + northOffset * 1e-4, 7.44, 5f, Date(minutes * 60_000L), LocationSource.GPS)

    private fun segments(vararg points: LocationInfo) = TracklogSegment.segment(points.toList()).map { it.locations.size }

    @Test
    fun anHourWithoutFixOrAJumpOfOver50MetresStartsANewLine() {
        assertEquals(listOf(2, 2), segments(point(0, 0), point(10, 1), point(80, 2), point(85, 3)))
        assertEquals(listOf(2, 2), segments(point(0, 0), point(1, 1), point(2, 7), point(3, 8)))
        // exactly an hour, and 44 m, still continue the line
        assertEquals(listOf(4), segments(point(0, 0), point(1, 1), point(61, 2), point(62, 6)))
    }

    @Test
    fun theLastFixStaysOnTheLineEvenAfterAGapAndASingleFixDrawsNothing() {
        assertEquals(listOf(3), segments(point(0, 0), point(1, 1), point(200, 20)))
        assertEquals(emptyList<Int>(), segments(point(0, 0)))
        assertEquals(emptyList<Int>(), segments())
    }
}
