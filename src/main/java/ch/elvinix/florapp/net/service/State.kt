/*
 * Upload states published by the uploader service; Progress carries a fraction, the current
 * observation if there is one, and the error message for each observation.
 */
package ch.elvinix.florapp.net.service

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId

sealed class State {

    object Idle : State()

    class Progress(val progress: Float, val current: ObservationId?, val errors: Map<Observation, String?>) : State()

    class Error(val message: String) : State()

    object Unauthorized : State()

    object Cancelled : State()

    object Finished : State()

}
