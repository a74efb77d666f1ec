/*
 * Ends a mission upload by marking the view model ready and dropping its upload job, then either
 * shows the given mode or plays a short completion sequence.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import kotlinx.coroutines.delay

class SynchronizeViewModelMissionUploadFinish(
    private val viewModel: SynchronizeViewModel,
    private val mode: SynchronizeViewModel.Mode?,
) {
    suspend operator fun invoke() {
        viewModel.internalState = SynchronizeViewModel.InternalState.READY
        viewModel.uploadMissionsJob = null
        if (mode != null) {
            viewModel.setReadyState(mode)
            return
        }
        // With no mode given, it shows 100 percent for 100 ms, then the normal mode for 500 ms,
        // and then finishes the screen.
        viewModel.setReadyState(SynchronizeViewModel.Mode.Progress(percent = 100))
        delay(100)
        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal())
        delay(500)
        viewModel._state.value = SynchronizeViewModel.State.Finished
    }
}
