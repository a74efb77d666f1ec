/*
 * Records GPS tracklogs. Starting a tracklog saves it and starts the location provider. Each
 * accepted location is saved and appended to the active tracklog, and stopping closes the tracklog
 * and moves it into the list of finished ones. The active tracklog, the tracking flag and the
 * finished list are the shared state, and listeners hear about the first two together and the list
 * separately. Deletion events from the bus drop tracklogs from both places.
 */
package ch.elvinix.florapp.domain

import android.location.Location
import ch.elvinix.florapp.domain.event.Event
import ch.elvinix.florapp.domain.event.EventBus
import ch.elvinix.florapp.domain.event.TracklogDeletedEvent
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.TracklogWithLocations
import ch.elvinix.florapp.domain.repository.TracklogsRepository
import ch.elvinix.florapp.util.extension.toLocation
import ch.elvinix.florapp.util.extension.toLocationInfo

/**
 * Service to handle [tracklogs][Tracklog].
 */
class TracklogService(
    private val locationProvider: LocationProvider,
    private val tracklogsRepository: TracklogsRepository,
    bus: EventBus
) {

    /**
     * Closed tracklogs only: filled at construction and appended by closeTracklog. The active
     * tracklog is never in it.
     */
    private val tracklogs: ArrayList<TracklogWithLocations>

    /**
     * An active tracklog with tracking false is a paused one, which is what canContinueTracklog
     * detects.
     */
    private var activeTracklog: TracklogWithLocations? = null

    private var tracking: Boolean = false

    val canContinueTracklog: Boolean
        get() = activeTracklog != null && !tracking

    private val listeners = ArrayList<Listener>()

    private val onEventReference = this::onEvent

    init {
        locationProvider.setOnLocation(this::onLocation)
        bus.register(onEventReference)

        // Entries without an id are skipped. Open ones are marked closed and saved first, then
        // each is reloaded by id.
        tracklogs = ArrayList(tracklogsRepository.tracklogs().mapNotNull { preloaded ->
            preloaded.id?.let { id ->
                // tracklogs left open from a previous run are closed on load
                if (!preloaded.closed) {
                    preloaded.closed = true
                    tracklogsRepository.saveTracklog(preloaded)
                }
                tracklogsRepository.tracklog(id)
            }
        })
    }

    fun addListener(listener: Listener) {
        listeners += listener
        // Every listener is notified here, not only the new one, so existing listeners receive the
        // current state again.
        notifyListeners(activeTracklog, tracking)
        notifyListeners(tracklogs)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Starts to record a new tracklog.
     */
    fun startNewTracklog(tracklog: Tracklog) {
        // An active tracklog, even a paused one, is closed and published before the new one
        // replaces it.
        activeTracklog?.let {
            closeTracklog(it)
            notifyListeners(tracklogs)
        }

        // The id must be set before tracking starts, since onLocation ignores tracklogs without an
        // id.
        tracklog.id = tracklogsRepository.saveTracklog(tracklog)
        activeTracklog = TracklogWithLocations(tracklog)
        tracking = true

        notifyListeners(activeTracklog, tracking)

        locationProvider.start()
    }

    /**
     * Continues the last recorded tracklog.
     */
    fun continueTracklog() {
        // Does nothing when there is no active tracklog, for example after stopTracklog.
        if (activeTracklog != null) {
            locationProvider.start()
            tracking = true

            notifyListeners(activeTracklog, tracking)
        }
    }

    /**
     * Stops listening to the GPS signal.
     */
    fun stopTracklog() {
        locationProvider.stop()

        // Unlike pauseTracklog, this closes the tracklog and forgets it, so it can no longer be
        // continued.
        activeTracklog?.let { closeTracklog(it) }
        activeTracklog = null
        tracking = false

        notifyListeners(activeTracklog, tracking)
        notifyListeners(tracklogs)
    }

    /**
     * Stops listening to the GPS signal, but remembers the current tracklog.
     */
    fun pauseTracklog() {
        locationProvider.stop()

        tracking = false

        notifyListeners(activeTracklog, tracking)
    }

    private fun closeTracklog(tracklog: TracklogWithLocations) {
        tracklog.closed = true
        tracklogsRepository.saveTracklog(tracklog)
        tracklogs += tracklog
    }

    private fun onLocation(location: Location) {
        activeTracklog?.let { tracklog ->
            val tracklogId = tracklog.id
            if (tracklogId != null && canUseLocationForTracklog(tracklog, location)) {
                val locationInfo = location.toLocationInfo(LocationSource.GPS)

                // In-memory state and listeners change only when the repository reports the
                // location as saved.
                if (tracklogsRepository.saveUserLocation(tracklogId, locationInfo)) {
                    activeTracklog = tracklog.withLocation(locationInfo)
                    tracking = true

                    notifyListeners(activeTracklog, tracking)
                }
            }
        }
    }

    private fun onEvent(event: Event) {
        if (event is TracklogDeletedEvent) {
            if (tracklogs.removeAll { it.id == event.tracklogId }) {
                notifyListeners(tracklogs)
            }

            // Deleting the active tracklog stops the GPS and drops the tracklog without closing or
            // saving it.
            if (activeTracklog?.id == event.tracklogId) {
                locationProvider.stop()
                activeTracklog = null
                tracking = false
                notifyListeners(activeTracklog, tracking)
            }
        }
    }

    private fun notifyListeners(tracklog: TracklogWithLocations?, tracking: Boolean) {
        listeners.forEach { it.onTracklog(tracklog, tracking) }
    }

    private fun notifyListeners(tracklogs: List<TracklogWithLocations>) {
        listeners.forEach { it.onTracklogs(tracklogs) }
    }

    /**
     * Accepts a fix if its accuracy is at most 20, its speed from the last point is at most 5 per
     * second, and it is at least 2 from the last point. The first point only needs the accuracy.
     * Example: a fix 30 away, 10 s after the last one, gives speed 3 and is accepted; one 60 away
     * gives 6 and is rejected.
     */
    private fun canUseLocationForTracklog(tracklog: TracklogWithLocations, location: Location): Boolean {
        val lastLocation = tracklog.locations.lastOrNull()

        var locationDistance = 0F
        var locationSpeed = 0F
        if (lastLocation != null) {
            locationDistance = location.distanceTo(lastLocation.toLocation())

            // Millisecond difference converted to seconds. A zero or negative delta leaves the
            // speed at 0, so only distance and accuracy decide.
            val timeDelta = (location.time - lastLocation.time.time) / 1000F
            if (timeDelta > 0) {
                locationSpeed = locationDistance / timeDelta
            }
        }

        return location.accuracy <= 20F &&
                locationSpeed <= 5F &&
                (lastLocation == null || locationDistance >= 2F)
    }

    interface Listener {

        fun onTracklog(tracklog: TracklogWithLocations?, tracking: Boolean)

        fun onTracklogs(tracklogs: List<TracklogWithLocations>)
    }

    companion object
}
