/*
 * Applies camera actions from MapViewModel to a GoogleMap. Each action becomes a CameraUpdate, or
 * nothing for None. The first update actually applied jumps the camera at once, and every later
 * one animates over 300 ms. The choice reads and sets initialZoomDone on the owning MapActivity,
 * so that flag is state shared between the two.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.toLatLngBounds
import ch.elvinix.florapp.util.extension.toPx

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

internal class CameraActionHandler(
    private val activity: MapActivity,
    private val map: GoogleMap,
) : (MapViewModel.CameraAction) -> Unit {
    override fun invoke(action: MapViewModel.CameraAction) {

        val cameraUpdate = when (action) {
            is MapViewModel.CameraAction.CoordinateWithZoom -> {
                CameraUpdateFactory.newLatLngZoom(action.coordinate.toLatLng(), action.zoom.toFloat())
            }
            is MapViewModel.CameraAction.CoordinateWithoutZoom -> {
                CameraUpdateFactory.newLatLng(action.coordinate.toLatLng())
            }
            is MapViewModel.CameraAction.Area -> {
                // For areas, NONE fits the bounds with no margin, MARKERS pads by 50.toPx() and
                // POLYGON by 20.toPx(). The Float result is truncated to Int, because
                // newLatLngBounds takes an integer pixel padding.
                val padding = when (action.areaType) {
                    MapViewModel.CameraAction.AreaType.NONE -> 0f
                    MapViewModel.CameraAction.AreaType.MARKERS -> 50.toPx()
                    MapViewModel.CameraAction.AreaType.POLYGON -> 20.toPx()
                }

                CameraUpdateFactory.newLatLngBounds(action.bounds.toLatLngBounds(), padding.toInt())
            }
            is MapViewModel.CameraAction.None -> null
        }

        // A None action yields null, so no camera call is made and initialZoomDone stays unchanged
        // until a real update arrives.
        cameraUpdate?.let {
            if (activity.initialZoomDone) {
                map.animateCamera(cameraUpdate, 300, null)
            } else {
                map.moveCamera(cameraUpdate)
                activity.initialZoomDone = true
            }
        }
    }
}
