/*
 * Draws occurrence sectors as clickable filled polygons, each colored by its progress between two
 * resource colors, plus one yellow outline for the selected sector. `update` compares the sector
 * list and the selected sector separately with the last values, so either can change without
 * redrawing the other. Sector polygons are reused by id, missing ones are added and leftovers are
 * removed. The highlight polygon is always replaced rather than reused.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.util.ColorRange
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import kotlin.system.measureTimeMillis

/**
 * `zIndex` stacks the sector fills and `selectedZIndex` stacks the selection outline, so the
 * outline can be drawn above the fills.
 */
class OccurrenceSectorAreasLayer(context: Context, private val zIndex: Float, private val selectedZIndex: Float) {

    /**
     * The colors for 0 and 100 percent progress.
     */
    private val occurrencesStartColor = ContextCompat.getColor(context, R.color.occurrences_progress_start)
    private val occurrencesEndColor = ContextCompat.getColor(context, R.color.occurrences_progress_end)

    private var occurrenceSectorAreas = emptyList<MapViewModel.State.OccurrenceSector>()
    private var polygons = emptyList<Polygon>()

    private var selectedSector: MapViewModel.State.OccurrenceSectorInfo? = null
    /**
     * The current highlight polygon, kept so it can be removed when the selection changes.
     */
    private var selectedSectorPolygon: Polygon? = null

    fun update(map: GoogleMap, occurrenceSectorAreas: List<MapViewModel.State.OccurrenceSector>, selectedSector: MapViewModel.State.OccurrenceSectorInfo?) {
        if (this.occurrenceSectorAreas != occurrenceSectorAreas) {
            this.occurrenceSectorAreas = occurrenceSectorAreas

            measureTimeMillis {
                // Polygons are reused by sector id. A reused polygon takes the sector's current
                // outline and fill color. The cast
                // holds because every polygon gets its id as a tag.
                val oldPolygonsMap = polygons.associateBy { it.tag as OccurrenceSectorId }.toMutableMap()
                // Uses `map` rather than `mapNotNull` because `addPolygon` is used here as
                // returning a non-null polygon.
                val newPolygons = occurrenceSectorAreas.map { sector ->
                    oldPolygonsMap[sector.id]?.also {
                        // After this loop, only polygons whose id no longer appears in the list
                        // are left.
                        oldPolygonsMap.remove(sector.id)
                        // The outline is replaced as well as the color, so a sector with the same
                        // id can change shape.
                        it.points = sector.coordinates.map { c -> c.toLatLng() }
                        it.fillColor = occurrenceColor(sector.progress)
                    }
                            ?: map.addPolygon(
                                    PolygonOptions()
                                            .addAll(sector.coordinates.map { it.toLatLng() })
                                            .strokeWidth(0f)
                                            .fillColor(occurrenceColor(sector.progress))
                                            .clickable(true)
                                            .zIndex(zIndex)
                            ).apply { tag = sector.id }
                }

                polygons = newPolygons
                // Stale polygons are removed after the new list is stored.
                oldPolygonsMap.values.forEach { it.remove() }
            }
        }

        if (this.selectedSector != selectedSector) {
            this.selectedSector = selectedSector

            // Any change, including a change to null, removes the old highlight first.
            selectedSectorPolygon?.remove()
            selectedSectorPolygon = null

            if (selectedSector != null) {
                // The highlight sets no fill and is not clickable, and draws a 5 dp yellow outline
                // at `selectedZIndex`.
                selectedSectorPolygon = map.addPolygon(
                        PolygonOptions()
                                .addAll(selectedSector.coordinates.map { it.toLatLng() })
                                .strokeWidth(5.toPx())
                                .strokeColor(Color.YELLOW)
                                .zIndex(selectedZIndex)
                )
            }
        }
    }

    /**
     * Progress is read as a percent. For example, 50 gives 0.5, a color halfway between the start
     * and end colors.
     */
    private fun occurrenceColor(progress: Int) = ColorRange.rgb(occurrencesStartColor, occurrencesEndColor, progress / 100f)
}
