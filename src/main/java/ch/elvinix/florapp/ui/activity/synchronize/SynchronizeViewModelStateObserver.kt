/*
 * Suspends while it forwards every uploader service state to a collector bound to the view model.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import ch.elvinix.florapp.net.service.ObservationsUploaderService

class SynchronizeViewModelStateObserver(private val viewModel: SynchronizeViewModel) {
    suspend operator fun invoke() {
        ObservationsUploaderService.state.collect(SynchronizeViewModelStateCollector(viewModel))
    }
}
