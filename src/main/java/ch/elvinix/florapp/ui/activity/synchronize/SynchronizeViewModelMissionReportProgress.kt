/*
 * Reports upload progress for one mission report to the view model, tagging the progress mode with
 * that report's id.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import ch.elvinix.florapp.util.ProgressInfo

class SynchronizeViewModelMissionReportProgress(
    private val viewModel: SynchronizeViewModel,
    private val report: SynchronizeViewModel.MissionReportVM,
    private val progress: ProgressInfo,
) {
    fun invoke() {
        // The percent is passed on unchanged from the progress info.
        viewModel.setReadyState(
        SynchronizeViewModel.Mode.Progress(
        missionReport = report.missionReport.id,
        percent = progress.percent,
        )
        )
    }
}
