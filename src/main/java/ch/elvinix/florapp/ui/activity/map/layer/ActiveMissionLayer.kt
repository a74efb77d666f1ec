/*
 * Draws an active mission on a GoogleMap: the perimeter and the sampling area as MapGeometry
 * shapes, and each known location as a marker. update stores the last inputs and rebuilds each
 * part only when its new value is not equal to the stored one, so repeated calls with the same
 * state change nothing on the map. Marker icons are built once in the constructor from vector
 * drawables and chosen per location by type and selection.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import android.content.Context
import android.graphics.Color
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.GeometryObject
import ch.elvinix.florapp.ui.activity.map.MapGeometry
import ch.elvinix.florapp.ui.activity.map.MapViewModel
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State.KnownLocationType.NOT_PRESENT
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State.KnownLocationType.PRESENT
import ch.elvinix.florapp.ui.activity.map.MapViewModel.State.KnownLocationType.UNCERTAIN
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.collections.MarkerManager

class ActiveMissionLayer(
        context: Context,
        private val perimeterZIndex: Float,
        private val samplingAreaZIndex: Float,
        private val knownLocationZIndex: Float,
        private val selectedKnownLocationZIndex: Float
) {

    /**
     * Holds the last perimeter passed to update; null means none is drawn.
     */
    private var perimeter: List<GeometryObject>? = null
    /**
     * Holds the shape currently on the map for perimeter; it is removed before a replacement is
     * created.
     */
    private var perimeterGeometry: MapGeometry? = null

    private var samplingArea: List<GeometryObject>? = null
    private var samplingAreaGeometry: MapGeometry? = null

    /**
     * Holds the last list drawn; its markers sit in knownLocationMarkers in the same order, minus
     * any that addMarker did not create.
     */
    private var knownLocations: List<MapViewModel.State.KnownLocation> = emptyList()
    private var knownLocationMarkers: List<Marker> = emptyList()

    private val geometryPointSize = 12.toPx()
    private val knownLocationSize = 20.toPx()

    /**
     * Geometry points use the 12 size and known-location icons the 20 size, both converted with
     * toPx. The six known-location descriptors cover the three types, each in a normal and a
     * selected form.
     */
    private val perimeterPointDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.perimeter_point, geometryPointSize)

    private val samplingAreaPointDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.sampling_area_point, geometryPointSize)

    private val knownLocationDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place, knownLocationSize)

    private val knownLocationSelectedDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place_selected, knownLocationSize)

    private val knownLocationNotPresentDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place_not_present, knownLocationSize)

    private val knownLocationNotPresentSelectedDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place_not_present_selected, knownLocationSize)

    private val knownLocationUncertainDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place_uncertain, knownLocationSize)

    private val knownLocationUncertainSelectedDescriptor = Util.getBitmapDescriptorFromVectorDrawable(
            context, R.drawable.known_place_uncertain_selected, knownLocationSize)

    /**
     * The caller supplies the marker collection, so markers are added to and removed from it,
     * while shapes go straight onto the map.
     */
    fun update(
            map: GoogleMap,
            markerCollection: MarkerManager.Collection,
            perimeter: List<GeometryObject>?,
            samplingArea: List<GeometryObject>?,
            knownLocations: List<MapViewModel.State.KnownLocation>
    ) {
        updatePerimeter(map, perimeter)
        updateSamplingArea(map, samplingArea)
        updateKnownLocations(markerCollection, knownLocations)
    }

    private fun updatePerimeter(map: GoogleMap, perimeter: List<GeometryObject>?) {
        // Lists are compared with equals, so an equal new list skips the redraw. Passing null
        // after a list removes the shape and leaves nothing drawn.
        if (this.perimeter != perimeter) {
            this.perimeter = perimeter

            perimeterGeometry?.remove()
            perimeterGeometry = perimeter?.let {
                MapGeometry.create(map, it, Color.YELLOW, 5.toPx(),
                        perimeterPointDescriptor, perimeterZIndex)
            }
        }
    }

    private fun updateSamplingArea(map: GoogleMap, samplingArea: List<GeometryObject>?) {
        if (this.samplingArea != samplingArea) {
            this.samplingArea = samplingArea

            samplingAreaGeometry?.remove()
            samplingAreaGeometry = samplingArea?.let {
                MapGeometry.create(map, it, Color.RED, 3.toPx(),
                        samplingAreaPointDescriptor, samplingAreaZIndex)
            }
        }
    }

    private fun updateKnownLocations(markerCollection: MarkerManager.Collection, knownLocations: List<MapViewModel.State.KnownLocation>) {
        if (this.knownLocations != knownLocations) {
            this.knownLocations = knownLocations
            val oldMarkers = knownLocationMarkers
            // mapNotNull drops any location for which addMarker returns null, so this list may be
            // shorter than knownLocations.
            knownLocationMarkers = knownLocations.mapNotNull { knownLocation ->
                val markerIcon = when (knownLocation.type) {
                    PRESENT -> if (knownLocation.selected) knownLocationSelectedDescriptor
                    else knownLocationDescriptor
                    UNCERTAIN -> if (knownLocation.selected) knownLocationUncertainSelectedDescriptor
                    else knownLocationUncertainDescriptor
                    NOT_PRESENT -> if (knownLocation.selected) knownLocationNotPresentSelectedDescriptor
                    else knownLocationNotPresentDescriptor
                }

                markerCollection.addMarker(MarkerOptions()
                        .position(knownLocation.coordinate.toLatLng())
                        .icon(markerIcon)
                        .zIndex(if (knownLocation.selected) selectedKnownLocationZIndex else knownLocationZIndex))?.also {
                    // The KnownLocation is stored as the marker's tag, which links a marker back
                    // to its data.
                    it.tag = knownLocation
                }
            }

            // Old markers are removed only after the new ones have been added.
            oldMarkers.forEach { markerCollection.remove(it) }
        }
    }

}
