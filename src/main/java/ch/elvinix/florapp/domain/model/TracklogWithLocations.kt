/*
 * Extends Tracklog with an ordered list of locations. Bounds are either given by the caller or
 * built by folding every location through CoordinateBounds.Builder. withLocation returns a new
 * instance instead of changing this one. Equality needs the same id and the same locations in the
 * same order, while the hash uses the id alone, which equal objects always share.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.util.extension.toCoordinate
import java.util.Date

class TracklogWithLocations(
    id: TracklogId?,
    name: String?,
    start: Date,
    end: Date,
    share: Boolean,
    closed: Boolean,
    synchronized: Boolean,
    bounds: CoordinateBounds,
    val locations: List<LocationInfo>
) : Tracklog(id, name, start, end, share, closed, synchronized, bounds) {

    companion object {
        /**
         * The builder is mutable, so each step includes one coordinate and hands the same builder
         * on.
         */
        private fun calcBounds(locations: List<LocationInfo>): CoordinateBounds =
            locations.fold(CoordinateBounds.Builder()) { builder, locationInfo ->
                builder.include(locationInfo.toCoordinate())
                builder
            }.build()

        // Element-wise comparison, walking from the last location to the first
        private fun locationsEqual(locations1: List<LocationInfo>, locations2: List<LocationInfo>): Boolean =
            locations1.size == locations2.size && ((locations1.size - 1 downTo 0).firstOrNull { locations1[it] != locations2[it] } == null)
    }

    constructor(
        id: TracklogId?,
        name: String?,
        start: Date,
        end: Date,
        share: Boolean,
        closed: Boolean,
        synchronized: Boolean,
        locations: List<LocationInfo>
    ) : this(id, name, start, end, share, closed, synchronized, calcBounds(locations), locations)

    /**
     * Copies a Tracklog that must already have an id, or requireNotNull throws; locations start
     * empty, but the source bounds are kept.
     */
    constructor(tracklog: Tracklog) : this(
        id = requireNotNull(tracklog.id) { "Tracklog is missing an id" },
        name = tracklog.name,
        start = tracklog.start,
        end = tracklog.end,
        share = tracklog.share,
        closed = tracklog.closed,
        synchronized = tracklog.synchronized,
        bounds = tracklog.bounds,
        locations = emptyList()
    )

    override fun equals(other: Any?) = (other is TracklogWithLocations)
            && (other.id == id)
            && locationsEqual(locations, other.locations)

    override fun hashCode() = id?.hashCode() ?: 0

    fun withLocation(newLocation: LocationInfo): TracklogWithLocations {
        val locations = locations + newLocation
        // Grows the bounds from the current ones instead of recomputing them from the locations.
        val bounds = CoordinateBounds.Builder().apply {
            include(this@TracklogWithLocations.bounds)
            include(newLocation.toCoordinate())
        }.build()
        // Keeps the later time: with end at 10:00, a location at 10:05 gives 10:05, while one at
        // 9:55 leaves 10:00; start never changes.
        val end = if (newLocation.time > end) newLocation.time else end
        return TracklogWithLocations(
            id = id ?: TracklogId(0),
            name = name,
            start = start,
            end = end,
            share = share,
            closed = closed,
            synchronized = synchronized,
            bounds = bounds,
            locations = locations
        )
    }
}
