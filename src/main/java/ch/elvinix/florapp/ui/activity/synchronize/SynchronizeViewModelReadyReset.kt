/*
 * Puts the view model back into the ready state with the plain normal mode.
 */
package ch.elvinix.florapp.ui.activity.synchronize

class SynchronizeViewModelReadyReset(private val viewModel: SynchronizeViewModel) {
    fun invoke() {
        viewModel.internalState = SynchronizeViewModel.InternalState.READY
        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal())
    }
}
