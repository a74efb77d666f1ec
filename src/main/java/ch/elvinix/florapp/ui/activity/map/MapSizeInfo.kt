/*
 * Pairs the map's on-screen width in dp with its ground width in meters, which is either given
 * directly or measured from coordinate bounds.
 */
package ch.elvinix.florapp.ui.activity.map

import android.location.Location

import ch.elvinix.florapp.domain.model.CoordinateBounds

class MapSizeInfo(
	val widthDp: Float,
	val widthMeters: Float
) {

	constructor(widthDp: Float, bounds: CoordinateBounds) : this(
		widthDp = widthDp,
		widthMeters = calculateWidthInMeters(bounds)
	)

	companion object {

		// Measures along the southern edge, since both points share the southwest latitude.
		private fun calculateWidthInMeters(bounds: CoordinateBounds): Float {
			val loc1 = Location("southwest").apply {
				latitude = bounds.southWest.latitude
				longitude = bounds.southWest.longitude
			}
			val loc2 = Location("southeast").apply {
				latitude = bounds.southWest.latitude
				longitude = bounds.northEast.longitude
			}
			return loc1.distanceTo(loc2)
		}
	}
}
