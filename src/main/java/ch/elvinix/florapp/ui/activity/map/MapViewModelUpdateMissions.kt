/*
 * Private overload that ignores its service and calls the parameterless updateMissions.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.DomainService

private fun MapViewModel.updateMissions(service: DomainService) {
	updateMissions()
}
