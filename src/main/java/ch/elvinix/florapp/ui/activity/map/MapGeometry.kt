/*
 * Draws mission geometries onto a GoogleMap as polygons, polylines and flat markers that share one
 * color, width, pin icon and z-index, and keeps the map objects it creates so they can be taken
 * off together later. The private constructor means instances come only from create, which builds
 * every shape before wrapping the lists.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.missions.GeometryObject
import ch.elvinix.florapp.domain.model.missions.GeometryPoint
import ch.elvinix.florapp.domain.model.missions.GeometryPolygon
import ch.elvinix.florapp.domain.model.missions.GeometryPolyline
import ch.elvinix.florapp.util.extension.toLatLng

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class MapGeometry private constructor(
	private val polygons: List<Polygon>,
	private val polylines: List<Polyline>,
	private val points: List<Marker>
) {

	companion object {

		fun create(
			map: GoogleMap,
			geometries: List<GeometryObject>,
			color: Int,
			width: Float,
			pinIcon: BitmapDescriptor,
			zIndex: Float
		): MapGeometry {
			val polygons = mutableListOf<Polygon>()
			val polylines = mutableListOf<Polyline>()
			val points = mutableListOf<Marker>()

			geometries.forEach { geometry ->
				when (geometry) {
					is GeometryPolygon -> {
						val polygon = PolygonOptions()
							.strokeWidth(width)
							.strokeColor(color)
							.zIndex(zIndex)
							.addAll(geometry.coordinates.map { it.toLatLng() })
						polygons += map.addPolygon(polygon)
					}

					is GeometryPolyline -> {
						val polyline = PolylineOptions()
							.width(width)
							.color(color)
							.zIndex(zIndex)
							.addAll(geometry.coordinates.map { it.toLatLng() })
						polylines += map.addPolyline(polyline)
					}

					is GeometryPoint -> {
						val options = MarkerOptions()
							.icon(pinIcon)
							.position(geometry.coordinate.toLatLng())
							.flat(true)
							.zIndex(zIndex)
						// addMarker may return null; that point is then not kept, so remove never
						// touches it. The tag lets the marker carry its source GeometryPoint.
						map.addMarker(options)?.also { marker ->
							marker.tag = geometry
							points += marker
						}
					}
				}
			}

			return MapGeometry(polygons, polylines, points)
		}
	}

	/**
	 * Removes every shape this instance drew, polygons first, then polylines, then markers.
	 */
	fun remove() {
		polygons.forEach(Polygon::remove)
		polylines.forEach(Polyline::remove)
		points.forEach(Marker::remove)
	}
}
