/*
 * Translates each uploader service state into view model updates. Idle, unauthorized, cancelled,
 * finished and error states put it back to ready with a matching mode. Progress states switch it
 * to uploading, merge per-observation errors into its observation maps and filtered list, and
 * publish a whole-number percentage. Finished only ends the screen when no selected observation in
 * the filtered list carries an error, and progress that arrives while the view model is cancelling
 * is dropped.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import ch.elvinix.florapp.net.service.State

import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.roundToInt

/**
         * Reflects each [State] emitted by the uploader service in the [SynchronizeViewModel].
         */
        class SynchronizeViewModelStateCollector(private val viewModel: SynchronizeViewModel) : FlowCollector<State> {
            override suspend fun emit(value: State) {
                when (value) {
                    is State.Idle -> {
                        viewModel.internalState = SynchronizeViewModel.InternalState.READY
                        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal())
                    }
                    is State.Unauthorized -> {
                        viewModel.internalState = SynchronizeViewModel.InternalState.READY
                        viewModel.setReadyState(SynchronizeViewModel.Mode.Unauthorized)
                    }
                    is State.Cancelled -> {
                        viewModel.internalState = SynchronizeViewModel.InternalState.READY
                        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal())
                    }
                    is State.Finished -> {
                        viewModel.internalState = SynchronizeViewModel.InternalState.READY
                        // Completion ends the screen only if no selected observation in the
                        // filtered list has an error; otherwise the id of the first such
                        // observation is handed to the normal mode.
                        val erroneousObservation = viewModel.filteredViewObservations
                            .firstOrNull { it.selected && it.error != null }

                        if (erroneousObservation == null) viewModel._state.value = SynchronizeViewModel.State.Finished
                        else viewModel.setReadyState(SynchronizeViewModel.Mode.Normal(erroneousObservation.id))
                    }
                    is State.Error -> {
                        viewModel.internalState = SynchronizeViewModel.InternalState.READY
                        viewModel.setReadyState(SynchronizeViewModel.Mode.Error(value.message))
                    }
                    is State.Progress -> {
                        // Progress updates arriving while cancelling are ignored
                        if (viewModel.internalState == SynchronizeViewModel.InternalState.CANCELLING) return
                        // Any progress update that arrives outside cancelling marks the upload as
                        // running, even if the view model was ready before.
                        viewModel.internalState = SynchronizeViewModel.InternalState.UPLOADING
                        val errors = value.errors
                        // Each entry pairs an observation with its error; observations missing
                        // from the view map, or without an id, are skipped.
                        for ((observation, error) in errors) {
                            val oid = observation.id
                            val existingObservation = viewModel.allViewObservations[oid] ?: continue
                            if (oid == null) continue
                            val status = viewModel.observationStatus(observation)
                            val selectable = !observation.isSynchronizedWithPictures
                            // Unchanged entries are skipped, so the maps, the list and the
                            // modified flag are touched only when status, error or selectability
                            // differ.
                            if (existingObservation.error == error && existingObservation.status == status && existingObservation.selectable == selectable)
                                continue
                            val updatedObservation = existingObservation.copy(
                                status = status,
                                error = error,
                                selectable = selectable,
                            )
                            // The raw observation and its view copy are both replaced, and the
                            // filtered list entry is swapped in place so its order is kept; an
                            // observation that is not in the filtered list is not added.
                            viewModel.allObservations[oid] = observation
                            viewModel.allViewObservations[oid] = updatedObservation
                            viewModel.filteredViewObservations.indexOfFirst { it.id == oid }.takeIf { it >= 0 }?.let { index ->
                                viewModel.filteredViewObservations[index] = updatedObservation
                            }
                            // The caller refreshes its list when the upload changed an observation.
                            viewModel.modified = true
                        }
                        // The fractional progress becomes a whole percent, for example 0.456 times
                        // 100 gives 45.6, which rounds to 46.
                        viewModel.setReadyState(SynchronizeViewModel.Mode.Progress(
                            observation = value.current,
                            percent = (value.progress * 100).roundToInt(),
                        ))
                    }
                }
            }
        }
