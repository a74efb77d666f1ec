/*
 * Splits an ordered list of track locations into TracklogSegment runs, cutting where consecutive
 * points are more than one hour apart or more than 50 apart by distanceTo. Each segment is a
 * subList view of the input list, and empty input gives an empty result.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.LocationInfo
import java.util.concurrent.TimeUnit

class TracklogSegment(val locations: List<LocationInfo>) {

    companion object {
        private val MAX_TIME_GAP = TimeUnit.HOURS.toMillis(1)

        fun segment(locations: List<LocationInfo>): List<TracklogSegment> {
            val tracklogSegmentList = mutableListOf<TracklogSegment>()

            val locationCount = locations.size
            val iterator = locations.iterator()
            var currentSegmentStartIndex = 0
            var index = 0
            var previousLocation: LocationInfo? = null
            while (iterator.hasNext()) {
                val currentLocation = iterator.next()
                val isLast = index == locationCount - 1
                // A new segment starts after a long time gap or a large jump in distance
                val isDifferentSegment = !isLast && index > currentSegmentStartIndex
                        && previousLocation?.let { previous ->
                    (currentLocation.time.time - previous.time.time) > MAX_TIME_GAP
                            || currentLocation.distanceTo(previous) > 50f
                } ?: false

                if (isLast || isDifferentSegment) {
                    previousLocation?.let { previous ->
                        val currentSegmentEndIndex = if (isLast) locationCount else index
                        tracklogSegmentList += TracklogSegment(locations.subList(currentSegmentStartIndex, currentSegmentEndIndex))
                        currentSegmentStartIndex = index
                    }
                }

                index++
                previousLocation = currentLocation
            }

            return tracklogSegmentList
        }
    }
}
