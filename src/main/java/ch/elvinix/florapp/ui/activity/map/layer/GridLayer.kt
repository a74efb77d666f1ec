/*
 * Draws grid lines as polylines and presence areas as filled polygons on a GoogleMap, storing the
 * last lists so that update redraws a part only when its list is not equal to the stored one. Grid
 * lines are rebuilt as a whole, while presence-area polygons are kept across updates by area id.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GridLayer(
        context: Context,
        private val gridZIndex: Float,
        private val presenceAreaZIndex: Float
) {

    private var gridLines: List<MapViewModel.State.GridLine> = emptyList()
    private var presenceAreas: List<MapViewModel.State.PresenceArea> = emptyList()

    private var gridPolylines: List<Polyline> = emptyList()
    private var presenceAreaPolygons: List<Polygon> = emptyList()

    private val presenceAreaColor = ContextCompat.getColor(context, R.color.presence_square)

    fun update(map: GoogleMap, gridLines: List<MapViewModel.State.GridLine>, presenceAreas: List<MapViewModel.State.PresenceArea>) {
        updateGrid(map, gridLines)
        updatePresenceAreas(map, presenceAreas)
    }

    private fun updateGrid(map: GoogleMap, gridLines: List<MapViewModel.State.GridLine>) {
        if (this.gridLines != gridLines) {
            this.gridLines = gridLines

            // The previous polylines are removed only after the new set is drawn.
            val oldPolygons = gridPolylines

            val width = 1.5f.toPx()
            gridPolylines = gridLines.map {
                map.addPolyline(PolylineOptions()
                        .add(it.start.toLatLng(), it.end.toLatLng())
                        .color(Color.CYAN)
                        .width(width)
                        .zIndex(gridZIndex))
            }

            oldPolygons.forEach { it.remove() }
        }
    }

    private fun updatePresenceAreas(map: GoogleMap, presenceAreas: List<MapViewModel.State.PresenceArea>) {
        if (this.presenceAreas != presenceAreas) {
            this.presenceAreas = presenceAreas

            val oldPolygons = presenceAreaPolygons
            // Each polygon's tag holds its area id as a Long, set below; a polygon without such a
            // tag would make this cast throw.
            val oldPolygonById = oldPolygons.associateBy { it.tag as Long }.toMutableMap()

            // Reuse polygons of unchanged areas, remove the rest afterwards
            presenceAreaPolygons = presenceAreas.map { presenceArea ->
                val polygon = oldPolygonById[presenceArea.id]?.also {
                    oldPolygonById.remove(presenceArea.id)
                } ?: map.addPolygon(PolygonOptions()
                        .addAll(presenceArea.coordinates.map(Coordinate::toLatLng))
                        .strokeWidth(0f)
                        .fillColor(presenceAreaColor)
                        .zIndex(presenceAreaZIndex)).also {
                    it.tag = presenceArea.id
                }
                polygon
            }

            // The polygons left here belong to areas that are absent from the new list.
            oldPolygonById.values.forEach { it.remove() }
        }
    }

}
