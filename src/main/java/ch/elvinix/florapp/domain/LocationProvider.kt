package ch.elvinix.florapp.domain

import android.location.Location

/**
 * TracklogService sets the callback once when it is constructed, then calls start and stop
 * repeatedly.
 */
interface LocationProvider {

    /**
     * Start to track the GPS.
     */
    fun start()

    /**
     * Stop to track the GPS.
     */
    fun stop()

    /**
     * Sets the callback for locations.
     */
    fun setOnLocation(onLocation: ((location: Location) -> Unit)?)
}
