/*
 * Loads missions, observations and surveys, then builds overlays and layers. On the main thread it
 * marks the view model initialized, publishes state and moves the camera.
 */
package ch.elvinix.florapp.ui.activity.map

import android.app.Application

import ch.elvinix.florapp.data.DependencyProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MapViewModel.initializeMap(application: Application) {

	val service = DependencyProvider.domainService(application)

	loadMissions(service)
	loadObservations(service)
	loadSurveys(service)
	initializeOverlays()
	initializeLayers()
	updateLayers()
	updateGrids()
	updateMissions()

	withContext(Dispatchers.Main) {
		initialized = true
		updateState()
		postCameraAction(determineInitialCameraPosition())
		val activeObservation = activeObservation
		val activeSurvey = activeSurvey
		// Position editing starts when the active observation or survey has no location yet.
		if ((activeObservation != null && activeObservation.location == null) || (activeSurvey != null && activeSurvey.location == null)) {
			startChangePosition()
		}
	}
}
