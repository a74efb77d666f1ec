/*
 * Draws neophyte report occurrences as markers centered on their coordinates, in a MarkerManager
 * collection supplied by the caller. Selected occurrences get their own icon and z-index. Both
 * icons are built once at construction at the same size. When the list changes, every marker added
 * earlier is removed and one marker is re-added per occurrence, with the occurrence stored as its
 * tag.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.collections.MarkerManager

class NeophyteReportOccurrencesLayer(context: Context, private val zIndex: Float, private val selectedZIndex: Float) {
    /**
     * The size is 20 converted through toPx and is shared by both icons.
     */
    private val occurrenceSize = 20.toPx().toFloat()

    private val occurrenceMarkerIcon = Util.getBitmapDescriptorFromVectorDrawable(
        context,
        R.drawable.occurrence,
        occurrenceSize
    )

    private val selectedOccurrenceMarkerIcon = Util.getBitmapDescriptorFromVectorDrawable(
        context,
        R.drawable.occurrence_selected,
        occurrenceSize
    )

    private var occurrences = emptyList<State.NeophyteReportOccurrence>()
    private var markers = emptyList<Marker>()

    fun update(
        markerCollection: MarkerManager.Collection,
        occurrences: List<State.NeophyteReportOccurrence>
    ) {
        // Equal lists skip all work. A differing list rebuilds every marker, including markers
        // whose occurrence is unchanged.
        if (this.occurrences == occurrences) {
            return
        }

        this.occurrences = occurrences
        // Markers are removed through markerCollection, so callers must pass the same collection
        // on every call.
        markers.forEach { markerCollection.remove(it) }
        // mapNotNull drops occurrences for which addMarker returns null, and the anchor (0.5, 0.5)
        // centers each icon on its coordinate.
        markers = occurrences
            .mapNotNull { occurrence ->
                markerCollection
                    .addMarker(
                        MarkerOptions()
                            .position(occurrence.coordinate.toLatLng())
                            .icon(
                                if (occurrence.selected) selectedOccurrenceMarkerIcon
                                else occurrenceMarkerIcon
                            )
                            .zIndex(if (occurrence.selected) selectedZIndex else zIndex)
                            .anchor(0.5f, 0.5f)
                    )?.apply { tag = occurrence }
            }
    }
}
