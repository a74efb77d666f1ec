/*
 * Returns the view model to ready after an observation changed, flashing that observation and
 * flagging that data was modified.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import ch.elvinix.florapp.domain.model.ObservationId

class SynchronizeViewModelObservationUpdate(
    private val viewModel: SynchronizeViewModel,
    private val observation: ObservationId,
) {
    fun invoke() {
        viewModel.internalState = SynchronizeViewModel.InternalState.READY
        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal(flashObservation = observation))
        viewModel.modified = true
    }
}
