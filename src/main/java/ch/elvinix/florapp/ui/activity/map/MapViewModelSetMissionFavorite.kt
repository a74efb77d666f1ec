/*
 * Adds a mission to favorites or removes it through the domain service, then refreshes the
 * selected mission and publishes state.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.DomainService

internal suspend fun MapViewModel.setMissionFavoriteState(
	favorite: Boolean,
	service: DomainService,
	mission: MapViewModel.State.MissionInfo
) {
	if (favorite) {
		service.addMissionToFavorites(mission.id)
	} else {
		service.removeMissionFromFavorites(mission.id)
	}
	updateSelectedMission(mission.id)
	updateState()
}
