/*
 * Mirrors a list of mission image overlays onto the map as ground overlays. Each overlay is
 * stretched over its bounds, loaded from its file path and drawn at the layer's fixed z-index.
 * Whenever the list changes, every ground overlay added earlier is removed and all of them are
 * recreated.
 */
package ch.elvinix.florapp.ui.activity.map.layer

import ch.elvinix.florapp.ui.activity.map.MapViewModel.State
import ch.elvinix.florapp.util.extension.toLatLngBounds
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions

class MissionOverlaysLayer(private val zIndex: Float) {
    private var missionOverlays: List<State.Overlay> = listOf()
    private var overlays: List<GroundOverlay> = listOf()

    fun update(map: GoogleMap, missionOverlays: List<State.Overlay>) {
        // Lists are compared with equals, so a new list with equal contents skips all work.
        if (this.missionOverlays == missionOverlays) {
            return
        }

        this.missionOverlays = missionOverlays

        overlays.forEach { it.remove() }
        // mapNotNull drops any overlay for which addGroundOverlay returns null, so this list can
        // be shorter than missionOverlays.
        overlays = missionOverlays
            .mapNotNull { overlay ->
                map.addGroundOverlay(
                    GroundOverlayOptions()
                        .positionFromBounds(overlay.bounds.toLatLngBounds())
                        .image(BitmapDescriptorFactory.fromPath(overlay.file.absolutePath))
                        .zIndex(zIndex)
                )
            }
    }
}
