/*
 * Tracking states, serializable so they can travel as broadcast intent extras.
 */
package ch.elvinix.florapp.infrastructure.location

import java.io.Serializable

enum class LocationStatus : Serializable {
    IDLE,
    DENIED,
    DISABLED,
    PAUSED,
    WAITING,
    RUNNING
}
