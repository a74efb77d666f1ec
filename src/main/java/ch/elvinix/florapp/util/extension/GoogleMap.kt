/*
 * Animates the camera over 300 ms so that a point lands at the centre of a screen rectangle
 * instead of the screen centre.
 */
package ch.elvinix.florapp.util.extension

import android.graphics.Rect
import android.util.Size
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

fun GoogleMap.moveToLocationInArea(latLng: LatLng, screenSize: Size, areaInScreen: Rect) {
    val center = ((areaInScreen.left + areaInScreen.right) / 2.0) to ((areaInScreen.top + areaInScreen.bottom) / 2.0)

    // Offsets are fractions of the screen. An area centred at x 750 on a 1000-wide screen gives
    // 0.25; with a 0.1-degree span, the camera moves 0.025 degrees west, placing the point right
    // of centre.
    val offset = ((center.first - (screenSize.width / 2.0)) / screenSize.width) to
            ((center.second - (screenSize.height / 2.0)) / screenSize.height)

    val bounds = projection.visibleRegion.latLngBounds

    val latOffset = (bounds.northeast.latitude - bounds.southwest.latitude) * offset.second
    val lngOffset = (bounds.northeast.longitude - bounds.southwest.longitude) * offset.first

    animateCamera(CameraUpdateFactory.newLatLng(LatLng(latLng.latitude + latOffset, latLng.longitude - lngOffset)), 300, null)
}
