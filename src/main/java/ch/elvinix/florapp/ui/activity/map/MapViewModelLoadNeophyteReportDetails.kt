/*
 * Fetches the neophyte report details for one summary cell, filtered by the current neophyte
 * filter, and reports them or an error through updateState, then clears the loading and job
 * fields.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.NeophyteReportSummary
import ch.elvinix.florapp.net.request.DownloadNeophyteReportDetailsRequest
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.util.extension.application

import java.util.concurrent.CancellationException

internal suspend fun MapViewModel.loadNeophyteReportDetails(summaryInfo: NeophyteReportSummary) {

	val service = DependencyProvider.domainService(application)
	val request = DownloadNeophyteReportDetailsRequest { id -> service.species(id) }

	// error stays null on success and is passed to updateState.
	val error = try {
		// With no filter set, species is empty.
		val species = neophyteFilter?.let(::setOf) ?: emptySet()
		neophyteReportDetails = withCancellableRequest(request) {
			it.execute(summaryInfo.x, summaryInfo.y, summaryInfo.resolution, species)
		}
		null
	} catch (ex: CancellationException) {
		// A cancelled load returns here without touching neophyteReportSummaryLoading, the job
		// field or the state.
		return
	} catch (e: Exception) {
		// A failure clears any earlier details before the error is shown.
		neophyteReportDetails = null
		MapViewModel.State.Error(
			message = application.getString(R.string.map_neophyte_report_details_error),
			details = e.localizedMessage
		)
	}

	// Reached after both success and failure.
	neophyteReportSummaryLoading = null
	// The details are held while updateState runs and are cleared right after it.
	updateState(error = error)
	fetchNeophyteReportDetailsJob = null
	neophyteReportDetails = null
}
