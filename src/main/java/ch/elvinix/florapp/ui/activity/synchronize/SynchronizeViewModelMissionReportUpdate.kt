/*
 * Returns the view model to ready after a mission report changed, flashing that report and
 * flagging that data was modified.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import ch.elvinix.florapp.domain.model.missions.MissionReportId

class SynchronizeViewModelMissionReportUpdate(
    private val viewModel: SynchronizeViewModel,
    private val missionReport: MissionReportId?,
) {
    fun invoke() {
        viewModel.internalState = SynchronizeViewModel.InternalState.READY
        viewModel.setReadyState(SynchronizeViewModel.Mode.Normal(flashMissionReport = missionReport))
        viewModel.modified = true
    }
}
