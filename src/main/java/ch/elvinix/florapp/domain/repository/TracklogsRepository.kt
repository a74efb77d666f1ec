/*
 * Declares storage of tracklogs. The list call gives plain Tracklog values, while a single lookup
 * gives one together with its locations. Locations are added one at a time, and each add returns a
 * Boolean result.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.TracklogId
import ch.elvinix.florapp.domain.model.TracklogWithLocations

interface TracklogsRepository {
    fun tracklogs() : List<Tracklog>

    fun tracklog(id : TracklogId) : TracklogWithLocations?

    fun saveTracklog(tracklog : Tracklog) : TracklogId

    fun deleteTracklog(id: TracklogId)

    fun saveUserLocation(id : TracklogId, location : LocationInfo) : Boolean
}
