/*
 * Shows surveys as markers in a MarkerManager collection: azure markers for normal surveys, and
 * green markers at a separate z-index for active ones. Every marker is rebuilt whenever the survey
 * list differs from the last one.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.util.extension.toLatLng
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.collections.MarkerManager

class SurveysLayer(private val zIndex: Float, private val activeZIndex: Float) {

    private val descriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
    private val activeDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)

    private var surveys = emptyList<MapViewModel.State.Survey>()
    private var markers = emptyList<Marker>()

    /**
     * Old markers are removed through the collection passed in this call, so it must be the same
     * collection that added them.
     */
    fun update(markerCollection: MarkerManager.Collection, surveys: List<MapViewModel.State.Survey>) {
        if (this.surveys != surveys) {
            this.surveys = surveys
            markers.forEach { markerCollection.remove(it) }

            // Markers the collection returns as null are dropped. Each survey is stored as its
            // marker's tag, so click handlers can read it.
            val newMarkers = surveys.mapNotNull { survey ->
                markerCollection.addMarker(
                        MarkerOptions()
                                .position(survey.coordinate.toLatLng())
                                .title(survey.name)
                                .snippet(survey.description)
                                .icon(if (survey.isActive) activeDescriptor else descriptor)
                                .zIndex(if (survey.isActive) activeZIndex else zIndex)
                )?.apply { tag = survey }
            }

            markers = newMarkers
        }
    }
}
